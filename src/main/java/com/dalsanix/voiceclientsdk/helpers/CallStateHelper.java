/*
 * Reports whether the phone is idle by asking TelephonyManager for the current call state. Any
 * exception along the way, such as a denied permission or a missing service, is logged and
 * rethrown as PermissionNeededException, so callers handle one checked failure.
 */
package com.dalsanix.voiceclientsdk.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CallStateHelper {
    static String TAG = "CallStateHelper";

    public static boolean isPhoneCallStateIdle(Context pContext) throws PermissionNeededException {
        //Idle State - When Incoming call come checks the call state
        try {
            Logger.debug(TAG,"isPhoneCallStateIdle");
            TelephonyManager telephony = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephony.getCallState();
            return (callState == TelephonyManager.CALL_STATE_IDLE);
        } catch (Exception e) {
            Logger.error(TAG, "Incoming call issue ", e);
            throw  new PermissionNeededException("Permission required for incoming call");
        }
    }
}
