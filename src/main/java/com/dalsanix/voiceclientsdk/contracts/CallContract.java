/*
 * Pairs an in-call presenter with its view. The presenter takes caller details, hold,
 * audio-permission, phone-number checks, speaker, mic and dialpad actions. The view exposes
 * setters for caller text, image, short name, dialpad and detail visibility, and it can request
 * permissions. setMicEnabled and setSpeakerEnabled appear on both sides with identical signatures.
 * CallContract itself extends BaseView, while its nested interfaces extend nothing.
 */
package com.dalsanix.voiceclientsdk.contracts;

import android.content.Context;

import com.dalsanix.voiceclientsdk.BaseView;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;

public interface CallContract extends BaseView {

    interface CallPresenter {

        void setCallerDetails(CallerJDO callerDetails);

        void holdCurrentCall();

        void requestAudioPermission();

        boolean isAudioPermissionAvailable(Context context);

        boolean isPhoneNumberValid(String number);

        void setSpeakerEnabled(boolean enabled);

        void setMicEnabled(boolean enabled);

        void onDialpadClicked();
    }

    interface CallView {

        void setMicEnabled(boolean enabled);

        void setSpeakerEnabled(boolean enabled);

        void requestPermission(String[] permissions);

        void loadCallerDetails(String number, String name);
        void loadImage(String callerImageUrl);

        void setDialpadVisible(boolean isVisible);

        void setCallDetailViewVisible(boolean isVisible);

        void loadShortName(String shortName);
    }
}
