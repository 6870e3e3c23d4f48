/*
 * Inflates a layout whose root is a LinearLayout and binds six of its children to public final
 * fields. inflate looks up each required child in order and throws NullPointerException with the
 * resource name of the first one missing. It then casts the root and hands everything to the
 * private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ListItemBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;


  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final LatoTextView nameText;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final RelativeLayout panel;

  @NonNull
  public final LinearLayout footer;


  /**
   * Parameters follow the field order, and inflate passes them in that same order. The root,
   * firstRow and footer are all LinearLayout, so swapping two of them would compile unnoticed.
   */
  private ListItemBinding2(@NonNull LinearLayout rootLayout, @NonNull AppCompatImageView iconView, @NonNull AvatarView avatar, @NonNull LatoTextView nameText, @NonNull LinearLayout firstRow, @NonNull RelativeLayout panel, @NonNull LinearLayout footer) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
    this.avatar = avatar;
    this.nameText = nameText;
    this.firstRow = firstRow;
    this.panel = panel;
    this.footer = footer;
  }

  @NonNull
  public final LinearLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ListItemBinding2 inflate(@NonNull final LayoutInflater inflater) {
    final int msg;
    // Inflated without a parent, so layout params from a container are not applied and the caller
    // must attach getRoot() itself.
    View view = inflater.inflate(2131558459, null, false);


      AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131362186);

      // Each check compares with null because findChildViewById reports a missing ID that way. The
      // message carries the resource name of the first ID missing in this order.
      if(iconView == null){
        msg = 2131362186;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(view, 2131362219);

      if(avatar == null){
        msg = 2131362219;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LatoTextView nameText = (LatoTextView) ViewBindings.findChildViewById(view, 2131362220);

      if(nameText == null){
        msg = 2131362220;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131362235);

      if(firstRow == null){
        msg = 2131362235;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      RelativeLayout panel = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362290);

      if(panel == null){
        msg = 2131362290;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(view, 2131362611);

      if(footer == null){
        msg = 2131362611;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // Checked for presence only: the text view must exist in the layout, but the binding does
      // not keep it.
      LatoTextView
      textView = (LatoTextView) ViewBindings.findChildViewById(view, 2131363479);

      if(textView == null){
        msg = 2131363479;
        String name = view.getResources().getResourceName(msg);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
      }

      // Cast after all checks; it throws ClassCastException if the layout's root is not a
      // LinearLayout.
      LinearLayout rootView = (LinearLayout) view;
      return new ListItemBinding2(rootView, iconView, avatar, nameText,
          firstRow, panel, footer);
  }
}
