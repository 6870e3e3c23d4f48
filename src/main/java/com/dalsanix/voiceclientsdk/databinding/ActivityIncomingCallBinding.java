/*
 * Binds the incoming-call layout. inflate creates the layout and hands its root to bind, which
 * finds seven required children by id in a fixed order and stores them with the FrameLayout root
 * in final fields. The first absent view stops the lookup and raises a NullPointerException naming
 * that id, so a binding is either complete or not created at all.
 */
package com.dalsanix.voiceclientsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/**
 * Binding for R.layout.activity_incoming_call. The root here is a FrameLayout, while
 * ActivityCallBinding uses a RelativeLayout, even though both share ids such as user_image,
 * user_name_tv and user_short_name_tv.
 */
public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView UserImageBacgroundIv;

  @NonNull
  public final AppCompatImageView acceptCall;

  @NonNull
  public final AppCompatImageView declineCall;

  /**
   * Unlike acceptCall and declineCall, this one is bound as a LinearLayout container rather than
   * an image view.
   */
  @NonNull
  public final LinearLayout forwardToReceptionist;

  @NonNull
  public final AppCompatImageView userImage;

  @NonNull
  public final TextView userNameTv;

  @NonNull
  public final TextView userShortNameTv;

  /**
   * Private, so the only way in is bind, after every child has been found.
   */
  private ActivityIncomingCallBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView UserImageBacgroundIv, @NonNull AppCompatImageView acceptCall,
      @NonNull AppCompatImageView declineCall, @NonNull LinearLayout forwardToReceptionist,
      @NonNull AppCompatImageView userImage, @NonNull TextView userNameTv,
      @NonNull TextView userShortNameTv) {
    this.rootView = rootView;
    this.UserImageBacgroundIv = UserImageBacgroundIv;
    this.acceptCall = acceptCall;
    this.declineCall = declineCall;
    this.forwardToReceptionist = forwardToReceptionist;
    this.userImage = userImage;
    this.userNameTv = userNameTv;
    this.userShortNameTv = userShortNameTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not applied until the caller attaches
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so bind gets the layout root rather than the parent. When
    // attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null lookup breaks to the error path with id left on that view. Because the order is
    // fixed, the background image is the first one reported when several are absent.
    missingId: {
      id = R.id.UserImageBacgroundIv;
      ImageView UserImageBacgroundIv = ViewBindings.findChildViewById(rootView, id);
      if (UserImageBacgroundIv == null) {
        break missingId;
      }

      id = R.id.accept_call;
      AppCompatImageView acceptCall = ViewBindings.findChildViewById(rootView, id);
      if (acceptCall == null) {
        break missingId;
      }

      id = R.id.decline_call;
      AppCompatImageView declineCall = ViewBindings.findChildViewById(rootView, id);
      if (declineCall == null) {
        break missingId;
      }

      id = R.id.forward_to_receptionist;
      LinearLayout forwardToReceptionist = ViewBindings.findChildViewById(rootView, id);
      if (forwardToReceptionist == null) {
        break missingId;
      }

      id = R.id.user_image;
      AppCompatImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      id = R.id.user_short_name_tv;
      TextView userShortNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userShortNameTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout. Any other root throws
      // ClassCastException here, after all seven lookups pass.
      return new ActivityIncomingCallBinding((FrameLayout) rootView, UserImageBacgroundIv,
          acceptCall, declineCall, forwardToReceptionist, userImage, userNameTv, userShortNameTv);
    }
    // getResourceName expands the int id into its package:type/entry name for the exception
    // message, so the failure shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
