/*
 * Inflates the page layout and checks fifteen child views in a fixed sequence, keeping only the
 * root, the divider and the filters container. One child is itself bound with SimpleTextBinding
 * before the result is built. The first absent view ends the checks and throws a
 * NullPointerException naming it. getRootLayout and getRoot return the same root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class PageLayoutBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  public final View divider;
  @NonNull
  public final LinearLayout content;

  private PageLayoutBinding2(@NonNull final RelativeLayout rootLayout, @NonNull final View divider,
      @NonNull final LinearLayout content) {
    this.rootLayout = rootLayout;
    this.divider = divider;
    this.content = content;
  }

  @NonNull public final RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static PageLayoutBinding2 inflate(@NonNull final LayoutInflater inflater) {
    // Inflated with no parent and not attached, which leaves placement and the root's layout_
    // attributes to the caller.
    final View view = inflater.inflate(2131558446, null, false);
    int id;
    // The order of these lookups decides which view is reported when several are missing, because
    // the first null breaks out.
    missingId: {
      id = 2131361835;
      final View divider = ViewBindings.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }
      id = 2131361836;
      final LinearLayout filtersContainer = ViewBindings.findChildViewById(view, id);
      if (filtersContainer == null) {
        break missingId;
      }
      id = 2131361844;
      final AppCompatImageView leftClickableFade = ViewBindings.findChildViewById(view, id);
      if (leftClickableFade == null) {
        break missingId;
      }
      id = 2131361845;
      final AppCompatImageView loadMetaFade = ViewBindings.findChildViewById(view, id);
      if (loadMetaFade == null) {
        break missingId;
      }
      id = 2131361846;
      final AppCompatImageView rightClickableFade = ViewBindings.findChildViewById(view, id);
      if (rightClickableFade == null) {
        break missingId;
      }
      id = 2131361847;
      final LatoTextView aLLFILTER = ViewBindings.findChildViewById(view, id);
      if (aLLFILTER == null) {
        break missingId;
      }
      id = 2131361852;
      final LinearLayout listOfCheck__ = ViewBindings.findChildViewById(view, id);
      if (listOfCheck__ == null) {
        break missingId;
      }
      id = 2131361853;
      final LatoTextView tvLEFTINDICATIONFILTER = ViewBindings.findChildViewById(view, id);
      if (tvLEFTINDICATIONFILTER == null) {
        break missingId;
      }
      id = 2131361849;
      final LatoTextView tvRIGHTINDICATIONFILTER = ViewBindings.findChildViewById(view, id);
      if (tvRIGHTINDICATIONFILTER == null) {
        break missingId;
      }
      id = 2131361850;
      final LatoTextView tvSelectedFilter = ViewBindings.findChildViewById(view, id);
      if (tvSelectedFilter == null) {
        break missingId;
      }
      id = 2131361851;
      final LatoTextView tvFilterLabel = ViewBindings.findChildViewById(view, id);
      if (tvFilterLabel == null) {
        break missingId;
      }
      id = 2131361909;
      final ProgressBar loadMetaProgress = ViewBindings.findChildViewById(view, id);
      if (loadMetaProgress == null) {
        break missingId;
      }
      id = 2131362344;
      final FrameLayout page = ViewBindings.findChildViewById(view, id);
      if (page == null) {
        break missingId;
      }
      id = 2131362347;
      final AvatarView profileIcon = ViewBindings.findChildViewById(view, id);
      if (profileIcon == null) {
        break missingId;
      }
      id = 2131363775;
      final View scrollbar_ = ViewBindings.findChildViewById(view, id);
      if (scrollbar_ == null) {
        break missingId;
      }
      // The nested view is bound only after every presence check has passed, so a missing outer
      // view is reported before any nested lookup runs; the returned binding is discarded.
      SimpleTextBinding.bind(scrollbar_);
      // filtersContainer is stored as content; the root cast assumes a RelativeLayout root and
      // throws ClassCastException otherwise.
      return new PageLayoutBinding2((RelativeLayout) view, divider, filtersContainer);
    }
    // Reached only through a break. getResourceName turns the held ID into a readable name for the
    // message, and an ID with no resource makes that call throw Resources.NotFoundException
    // instead.
    final String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
