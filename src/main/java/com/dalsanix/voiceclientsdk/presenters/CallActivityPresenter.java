/*
 * Presenter for the in-call screen. Apart from dialpad visibility it keeps no state and turns view
 * events into calls on CallContract.CallView. Caller details become a display title, a subtitle,
 * and either a photo id or initials. Numbers are formatted through VoiceClient.client(), with the
 * raw number used when parsing fails. It also checks and requests the microphone permission and
 * validates numbers with libphonenumber.
 */
package com.dalsanix.voiceclientsdk.presenters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.contracts.CallContract;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class CallActivityPresenter implements CallContract.CallPresenter {
    CallContract.CallView mCallView;
    Context mContext;
    private boolean mIsDialpadVisible = false; // true when the dialpad is shown

    public CallActivityPresenter(Context context, CallContract.CallView callView) {
        mCallView = callView;
        mContext = context;
    }

    @Override
    public void onDialpadClicked() {
        if (mIsDialpadVisible) {
            mIsDialpadVisible = false;
            mCallView.setDialpadVisible(false);
            mCallView.setCallDetailViewVisible(true);
        } else {
            mIsDialpadVisible = true;
            mCallView.setCallDetailViewVisible(false);
            mCallView.setDialpadVisible(true);
        }
    }

    @Override
    public boolean isAudioPermissionAvailable(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestAudioPermission() {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.RECORD_AUDIO;

        mCallView.requestPermission(permissions);
    }

    @Override
    public void setCallerDetails(CallerJDO callerJDO) {
        boolean isCallerIdAvailable;
        if (callerJDO != null) {
            isCallerIdAvailable = !TextUtils.isEmpty(callerJDO.getFirstName()) && !callerJDO.getFirstName().
                    trim().equalsIgnoreCase("Unknown");
            String formattedNumber = "";
            try {
                formattedNumber = VoiceClient.client().
                        formatNumberForDisplay(callerJDO.getNumber());
            } catch (NumberParseException e) {
                e.printStackTrace();
                formattedNumber = callerJDO.getNumber();
            }
            // For example, first name "ann" with last name "lee" gives the title "ann lee"; a
            // first name of "Unknown" makes the number the title.
            mCallView.loadCallerDetails(isCallerIdAvailable ? callerJDO.getFirstName() + (TextUtils.isEmpty(callerJDO.getLastName()) ? "" : " " + callerJDO.getLastName()) : formattedNumber
                    , isCallerIdAvailable ? formattedNumber : "");
            if (isCallerIdAvailable) {
                // A photo id that is empty or is the literal text "null" counts as no photo, so
                // initials are shown instead.
                if (TextUtils.isEmpty(callerJDO.getPhotoId()) || callerJDO.getPhotoId().
                        equalsIgnoreCase("null")) {
                    String shortName = "";
                    if (callerJDO.getFirstName() == null || callerJDO.getFirstName()
                            .equalsIgnoreCase("")) {
                        shortName = "#";
                    } else if (!TextUtils.isEmpty(callerJDO.getLastName())) {
                        // The initials are the first letters of the first and last names, so "ann
                        // lee" becomes "AL". With no last name they are the first two letters of
                        // the first name, so "bo" becomes "BO", or just one letter when the name
                        // is a single character.
                        shortName = shortName + (callerJDO.getFirstName().charAt(0))
                                + callerJDO.getLastName().charAt(0);
                    } else {
                        shortName = shortName + (callerJDO.getFirstName().charAt(0))
                                + (callerJDO.getFirstName().length() > 1
                                ? String.valueOf(callerJDO.getFirstName().charAt(1)) : "");
                        shortName = shortName.toUpperCase();
                    }
                    mCallView.loadShortName(shortName.toUpperCase());
                } else {
                    mCallView.loadImage(callerJDO.getPhotoId());
                }
            } else {
                mCallView.loadShortName("#");
            }
        }
    }


    @Override
    public void holdCurrentCall() {

    }

    @Override
    public void setSpeakerEnabled(boolean isEnabled) {
        mCallView.setSpeakerEnabled(isEnabled);
    }

    @Override
    public void setMicEnabled(boolean isEnabled) {
        mCallView.setMicEnabled(isEnabled);
    }

    @Override
    public boolean isPhoneNumberValid(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, "US"));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
