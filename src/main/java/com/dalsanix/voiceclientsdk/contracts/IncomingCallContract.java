/*
 * Presenter and view pair for the incoming-call screen: the presenter receives caller details plus
 * accept, deny and forward actions, and the view shows the caller and performs the matching
 * navigation. Here only the nested View extends BaseView. Its loadCallerDetails takes name before
 * number, the reverse of CallContract.CallView.
 */
package com.dalsanix.voiceclientsdk.contracts;

import android.content.Context;

import com.dalsanix.voiceclientsdk.BaseView;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;

public interface IncomingCallContract {

    interface Presenter {
        void loadCallerDetails(CallerJDO callerDetails);

        void onAcceptClicked(Context context);

        void onDenyClicked();

        void onForwardToReceptionist();
    }

    interface View extends BaseView {
        void loadCallerDetails(String name, String number);

        void rejectAndNavigateToHome();

        void navigateToCall();

        void forwardToReceptionist();

        void loadImage(String callerImageUrl);

        void loadShortName(String shortName);
    }
}
