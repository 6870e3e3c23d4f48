/*
 * Gives typed access to the dialpad layout's views: an editable text field, ten digit keys and the
 * star and hash keys, all under a LinearLayout root. Both inflate overloads inflate layout_dialpad
 * and hand the result to bind. bind looks up each child by id and builds the binding only when all
 * thirteen views are found. A missing view ends bind with a NullPointerException naming its
 * resource, so callers never get a binding with a null field.
 */
package com.dalsanix.voiceclientsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/** binding layout for dialpad buttons */
public final class LayoutDialpadBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it is given to
   * LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialpadText;

  @NonNull
  public final TextView num0;

  @NonNull
  public final TextView num1;

  @NonNull
  public final TextView num2;

  @NonNull
  public final TextView num3;

  @NonNull
  public final TextView num4;

  @NonNull
  public final TextView num5;

  @NonNull
  public final TextView num6;

  @NonNull
  public final TextView num7;

  @NonNull
  public final TextView num8;

  @NonNull
  public final TextView num9;

  @NonNull
  public final TextView numHash;

  @NonNull
  public final TextView numStar;

  /**
   * Private so instances come only from bind, which passes views it has already checked are
   * non-null.
   */
  private LayoutDialpadBinding(@NonNull LinearLayout rootView, @NonNull EditText dialpadText,
      @NonNull TextView num0, @NonNull TextView num1, @NonNull TextView num2,
      @NonNull TextView num3, @NonNull TextView num4, @NonNull TextView num5,
      @NonNull TextView num6, @NonNull TextView num7, @NonNull TextView num8,
      @NonNull TextView num9, @NonNull TextView numHash, @NonNull TextView numStar) {
    this.rootView = rootView;
    this.dialpadText = dialpadText;
    this.num0 = num0;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num8 = num8;
    this.num9 = num9;
    this.numHash = numHash;
    this.numStar = numStar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialpadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is attached nowhere and its layout_ attributes have no container to
    // be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attachToParent is true, because inflating with
    // attach true returns the parent rather than the layout's root; attaching by hand below keeps
    // bind working on the dialpad root.
    View root = inflater.inflate(R.layout.layout_dialpad, parent, false);
    if (attachToParent) {
      // parent is dereferenced only here, so a null parent is accepted as long as attachToParent
      // is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialpadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw after it, with id still
    // set to the missing view; for example, if num_5 is absent, dialpad_text through num_4 are
    // found and the error names num_5.
    missingId: {
      id = R.id.dialpad_text;
      EditText dialpadText = ViewBindings.findChildViewById(rootView, id);
      if (dialpadText == null) {
        break missingId;
      }

      id = R.id.num_0;
      TextView num0 = ViewBindings.findChildViewById(rootView, id);
      if (num0 == null) {
        break missingId;
      }

      id = R.id.num_1;
      TextView num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num_2;
      TextView num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num_3;
      TextView num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num_4;
      TextView num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num_5;
      TextView num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.num_6;
      TextView num6 = ViewBindings.findChildViewById(rootView, id);
      if (num6 == null) {
        break missingId;
      }

      id = R.id.num_7;
      TextView num7 = ViewBindings.findChildViewById(rootView, id);
      if (num7 == null) {
        break missingId;
      }

      id = R.id.num_8;
      TextView num8 = ViewBindings.findChildViewById(rootView, id);
      if (num8 == null) {
        break missingId;
      }

      id = R.id.num_9;
      TextView num9 = ViewBindings.findChildViewById(rootView, id);
      if (num9 == null) {
        break missingId;
      }

      id = R.id.num_hash;
      TextView numHash = ViewBindings.findChildViewById(rootView, id);
      if (numHash == null) {
        break missingId;
      }

      id = R.id.num_star;
      TextView numStar = ViewBindings.findChildViewById(rootView, id);
      if (numStar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new LayoutDialpadBinding((LinearLayout) rootView, dialpadText, num0, num1, num2, num3,
          num4, num5, num6, num7, num8, num9, numHash, numStar);
    }
    // getResourceName gives the qualified form package:type/entry, so the message identifies
    // exactly which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
