/*
 * Presenter for the incoming-call screen. loadCallerDetails stores the caller and fills the view
 * using the same title, subtitle and photo-or-initials rules as the in-call presenter. Accept,
 * deny and forward clicks go straight to the view's navigation methods.
 */
package com.dalsanix.voiceclientsdk.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.contracts.IncomingCallContract;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.google.i18n.phonenumbers.NumberParseException;

public class IncomingCallActivityPresenter implements IncomingCallContract.Presenter {
    IncomingCallContract.View mView;
    Context mContext;
    CallerJDO mCallerJDO;

    public IncomingCallActivityPresenter(Context context, IncomingCallContract.View view) {
        mView = view;
        mContext = context;
    }

    @Override
    public void loadCallerDetails(CallerJDO callerJDO) {
        boolean isCallerIdAvailable;
        mCallerJDO = callerJDO;
        String formattedNumber = "";
        isCallerIdAvailable = !TextUtils.isEmpty(mCallerJDO.getFirstName()) && !mCallerJDO.getFirstName().
                trim().equalsIgnoreCase("Unknown");
        // If formatting throws NumberParseException, the unformatted number is shown instead.
        try {
            formattedNumber = VoiceClient.client().
                    formatNumberForDisplay(mCallerJDO.getNumber());
        } catch (NumberParseException e) {
            e.printStackTrace();
            formattedNumber = mCallerJDO.getNumber();
        }
        mView.loadCallerDetails(isCallerIdAvailable ? mCallerJDO.getFirstName() + (TextUtils.isEmpty(mCallerJDO.getLastName()) ? "" : " " + mCallerJDO.getLastName()) : formattedNumber
                , isCallerIdAvailable ? formattedNumber : "");
        if (isCallerIdAvailable) {
            // The literal string "null" is treated the same as an empty photo id, and initials are
            // shown.
            if (TextUtils.isEmpty(mCallerJDO.getPhotoId()) || mCallerJDO.getPhotoId().
                    equalsIgnoreCase("null")) {
                String shortName = "";
                if (callerJDO.getFirstName() == null || callerJDO.getFirstName()
                        .equalsIgnoreCase("")) {
                    shortName = "#";
                } else if (!TextUtils.isEmpty(callerJDO.getLastName())) {
                    shortName = shortName + (callerJDO.getFirstName().charAt(0))
                            + callerJDO.getLastName().charAt(0);
                } else {
                    shortName = shortName + (callerJDO.getFirstName().charAt(0))
                            + (callerJDO.getFirstName().length() > 1
                            ? String.valueOf(callerJDO.getFirstName().charAt(1)) : "");
                }
                // Initials are upper-cased here. For example, first name "ann" with last name
                // "lee" gives "AL", and "jo" with no last name gives "JO".
                mView.loadShortName(shortName.toUpperCase());
            } else {
                mView.loadImage(mCallerJDO.getPhotoId());
            }
        } else {
            mView.loadShortName("#");
        }
    }

    @Override
    public void onAcceptClicked(Context context) {
        mView.navigateToCall();
    }

    @Override
    public void onDenyClicked() {
        mView.rejectAndNavigateToHome();
    }

    @Override
    public void onForwardToReceptionist() {
        mView.forwardToReceptionist();
    }
}
