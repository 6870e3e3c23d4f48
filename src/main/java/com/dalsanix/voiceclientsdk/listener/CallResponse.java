/*
 * Callback pair: one method receives a response string, the other an exception.
 */
package com.dalsanix.voiceclientsdk.listener;

public interface CallResponse {
    void onCallSuccess(String response);

    void onCallFaild(Exception exception);
}
