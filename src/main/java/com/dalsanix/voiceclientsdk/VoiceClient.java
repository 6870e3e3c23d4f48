package com.dalsanix.voiceclientsdk;

import android.content.Context;

import com.dalsanix.voiceclientsdk.callbacks.OnCallLogFetchCompletedListener;
import com.dalsanix.voiceclientsdk.enums.CallLogFetchType;
import com.dalsanix.voiceclientsdk.exceptions.NoInternetException;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.PhoneNumberNotValidException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO;
import com.google.i18n.phonenumbers.NumberParseException;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * Public face of the voice SDK. register and unRegister work on the stored setup; everything else
 * goes through the one shared client that client() returns (VoiceClientImpl).
 */
public abstract class VoiceClient {
    private static VoiceClient sClient;

    /**
     * The shared client, made on first use. It keeps the call log paging cursor between calls.
     */
    public static synchronized VoiceClient client() {
        if (sClient == null) {
            sClient = new VoiceClientImpl();
        }
        return sClient;
    }

    /**
     * Stores the user's setup, then (when online) validates the user's business numbers and
     * registers this device with Twilio. pCallBack hears whether the user may use calls.
     */
    public static void register(Context pContext, VoiceClientInitJDO pInitJDO, String pAccessToken, AppConfig.UserValidationCompleteCallBack pCallBack) {
        new AppConfig(pContext).setAppInitDetails(pInitJDO, pAccessToken, pCallBack);
    }

    /**
     * Unregisters this device's push token from Twilio and forgets the stored setup. The
     * unregister task reads the tokens it needs before the setup is cleared.
     */
    public static void unRegister(Context pContext, String pAccessToken) {
        client().removeCurrentFirebaseToken(pContext, pAccessToken);
        new AppConfig(pContext).clearAllConfig();
    }

    public abstract void handleFirebaseNotification(Context pContext, Map<String, String> pRemoteMessageData) throws SetupNotDoneException, NotAValidUserException;

    public abstract void initiateOutgoingCall(Context pContext, CallerJDO pCallJDO, String pAccessToken) throws SetupNotDoneException, NotAValidUserException, NoInternetException, PhoneNumberNotValidException;

    public abstract void getCallLogs(Context pContext, String pAccessToken, CallLogFetchType pCallLogFetchType, OnCallLogFetchCompletedListener pOnCallLogFetchCompletedListener, String pAssetAccount);

    public abstract void updateFirebaseToken(Context pContext, String pOldToken, String pNewToken);

    public abstract void removeCurrentFirebaseToken(Context pContext, String pToken);

    public abstract String getDefaultBusinessNumber(Context pContext) throws SetupNotDoneException, NotAValidUserException, JSONException;

    public abstract List<String> getDefaultBusinessNumberList(Context pContext) throws SetupNotDoneException, NotAValidUserException;

    public abstract void onCallerIdsChanged(Context pContext, String pCallerIds) throws JSONException;

    public abstract String formatNumberForDisplay(String pNumber) throws NumberParseException;

    public abstract void onNewCallMessageReceived(Context pContext, String pCallHistoryObject);

    public abstract boolean isUserOnCall(Context pContext) throws SetupNotDoneException, NotAValidUserException;

    public abstract void navigateToCall(Context pContext);

    public abstract boolean isUserValidToMakeCall(Context pContext);

    public abstract void setMode(boolean isLive);
}
