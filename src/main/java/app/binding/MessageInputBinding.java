/*
 * Binds an existing LinearLayout that holds an image view and a text input, and keeps both as
 * fields. bind looks up the two ids in order and throws a NullPointerException naming the first
 * one not found. Otherwise it passes both views to the private constructor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;

public final class MessageInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LatoEditText messageInput;

  private MessageInputBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView iconView,
      @NonNull LatoEditText messageInput) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.messageInput = messageInput;
  }

  /**
   * Same root as getRoot, typed as LinearLayout so callers need no cast.
   */
  @NonNull
  public final LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageInputBinding bind(@NonNull View rootView) {
    // Every required view is looked up in turn; id holds the first one that is missing.
    int id;
    missingId: {
      id = 2131362304;
      AppCompatImageView icScrollDown = ViewBindings.findChildViewById(rootView, id);
      if (icScrollDown == null) {
        break missingId;
      }

      id = 2131363297;
      LatoEditText txtinput = ViewBindings.findChildViewById(rootView, id);
      if (txtinput == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout, or a ClassCastException is thrown.
      return new MessageInputBinding((LinearLayout) rootView, icScrollDown, txtinput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
