/*
 * Holds typed references to every required view of the in-call layout, so screens reach them
 * without repeated lookups. Instances come only from the static factories: inflate creates the
 * layout and hands its root to bind, and bind finds each child by id, stopping at the first one
 * that is absent. The result keeps the RelativeLayout root and sixteen child views in final
 * fields, so one binding stays tied to a single inflated hierarchy for its whole life. Layout and
 * view ids are read from ResourceIds, whereas the other two bindings use R.
 */
package com.dalsanix.voiceclientsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.voiceclientsdk.ResourceIds;

public final class ActivityCallBinding implements ViewBinding {
  /**
   * The root is private and reached only through getRoot, which returns it as a RelativeLayout so
   * callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView UserImageBacgroundIv;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final AppCompatImageView bluetoothIv;

  @NonNull
  public final LinearLayout callDetailContainer;

  @NonNull
  public final LinearLayout controllerLayout;

  @NonNull
  public final LinearLayout dialpadContainer;

  @NonNull
  public final AppCompatImageView dialpadIv;

  @NonNull
  public final AppCompatImageView disconnectIv;

  /**
   * Despite the Tv suffix, this field is an AppCompatImageView, bound from the mic_tv id.
   */
  @NonNull
  public final AppCompatImageView micTv;

  @NonNull
  public final LinearLayout nameContainder;

  @NonNull
  public final AppCompatImageView speakerIv;

  /**
   * timerTv and timerTvDialpad are separate TextViews, so code that wants the same time on both
   * must set each one.
   */
  @NonNull
  public final TextView timerTv;

  @NonNull
  public final TextView timerTvDialpad;

  @NonNull
  public final AppCompatImageView userImage;

  @NonNull
  public final TextView userNameTv;

  @NonNull
  public final TextView userShortNameTv;

  /**
   * Private, so instances come only from bind, which has already found every argument before
   * calling this.
   */
  private ActivityCallBinding(@NonNull RelativeLayout rootView, @NonNull ImageView UserImageBacgroundIv,
      @NonNull AppCompatImageView backIv, @NonNull AppCompatImageView bluetoothIv,
      @NonNull LinearLayout callDetailContainer, @NonNull LinearLayout controllerLayout,
      @NonNull LinearLayout dialpadContainer, @NonNull AppCompatImageView dialpadIv,
      @NonNull AppCompatImageView disconnectIv, @NonNull AppCompatImageView micTv,
      @NonNull LinearLayout nameContainder, @NonNull AppCompatImageView speakerIv,
      @NonNull TextView timerTv, @NonNull TextView timerTvDialpad,
      @NonNull AppCompatImageView userImage, @NonNull TextView userNameTv,
      @NonNull TextView userShortNameTv) {
    this.rootView = rootView;
    this.UserImageBacgroundIv = UserImageBacgroundIv;
    this.backIv = backIv;
    this.bluetoothIv = bluetoothIv;
    this.callDetailContainer = callDetailContainer;
    this.controllerLayout = controllerLayout;
    this.dialpadContainer = dialpadContainer;
    this.dialpadIv = dialpadIv;
    this.disconnectIv = disconnectIv;
    this.micTv = micTv;
    this.nameContainder = nameContainder;
    this.speakerIv = speakerIv;
    this.timerTv = timerTv;
    this.timerTvDialpad = timerTvDialpad;
    this.userImage = userImage;
    this.userNameTv = userNameTv;
    this.userShortNameTv = userShortNameTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML layout params of the root are not applied until the
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, then adds the view by hand. This way bind receives
    // the layout root itself, not the parent that an attaching inflate would return, while parent
    // still supplies the layout params.
    View root = inflater.inflate(ResourceIds.layout.activity_call, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block to the single error path below, with id
    // still holding the id that was not found.
    missingId: {
      // Lookups run in a fixed order, so if several views are absent, the exception names the
      // first in this sequence, starting with UserImageBacgroundIv.
      id = ResourceIds.id.UserImageBacgroundIv;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      ImageView UserImageBacgroundIv = ViewBindings.findChildViewById(rootView, id);
      if (UserImageBacgroundIv == null) {
        break missingId;
      }

      id = ResourceIds.id.back_iv;
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = ResourceIds.id.bluetooth_iv;
      AppCompatImageView bluetoothIv = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothIv == null) {
        break missingId;
      }

      id = ResourceIds.id.call_detail_container;
      LinearLayout callDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (callDetailContainer == null) {
        break missingId;
      }

      id = ResourceIds.id.controller_layout;
      LinearLayout controllerLayout = ViewBindings.findChildViewById(rootView, id);
      if (controllerLayout == null) {
        break missingId;
      }

      id = ResourceIds.id.dialpad_container;
      LinearLayout dialpadContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialpadContainer == null) {
        break missingId;
      }

      id = ResourceIds.id.dialpad_iv;
      AppCompatImageView dialpadIv = ViewBindings.findChildViewById(rootView, id);
      if (dialpadIv == null) {
        break missingId;
      }

      id = ResourceIds.id.disconnect_iv;
      AppCompatImageView disconnectIv = ViewBindings.findChildViewById(rootView, id);
      if (disconnectIv == null) {
        break missingId;
      }

      id = ResourceIds.id.mic_tv;
      AppCompatImageView micTv = ViewBindings.findChildViewById(rootView, id);
      if (micTv == null) {
        break missingId;
      }

      id = ResourceIds.id.name_containder;
      LinearLayout nameContainder = ViewBindings.findChildViewById(rootView, id);
      if (nameContainder == null) {
        break missingId;
      }

      id = ResourceIds.id.speaker_iv;
      AppCompatImageView speakerIv = ViewBindings.findChildViewById(rootView, id);
      if (speakerIv == null) {
        break missingId;
      }

      id = ResourceIds.id.timer_tv;
      TextView timerTv = ViewBindings.findChildViewById(rootView, id);
      if (timerTv == null) {
        break missingId;
      }

      id = ResourceIds.id.timer_tv_dialpad;
      TextView timerTvDialpad = ViewBindings.findChildViewById(rootView, id);
      if (timerTvDialpad == null) {
        break missingId;
      }

      id = ResourceIds.id.user_image;
      AppCompatImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = ResourceIds.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      id = ResourceIds.id.user_short_name_tv;
      TextView userShortNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userShortNameTv == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout. Any other root type throws
      // ClassCastException here, only after all sixteen lookups have succeeded.
      return new ActivityCallBinding((RelativeLayout) rootView, UserImageBacgroundIv, backIv,
          bluetoothIv, callDetailContainer, controllerLayout, dialpadContainer, dialpadIv,
          disconnectIv, micTv, nameContainder, speakerIv, timerTv, timerTvDialpad, userImage,
          userNameTv, userShortNameTv);
    }
    // getResourceName turns the failing int id into its full resource name in package:type/entry
    // form, for example ending in id/timer_tv, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
