/*
 * Callbacks for call-log loading. They deliver each fetched batch with its fetch type and a
 * transcript flag, signal that no more data is available, and ask the host to look up or store a
 * Contact by phone number.
 */
package com.dalsanix.voiceclientsdk.callbacks;

import com.dalsanix.voiceclientsdk.enums.CallLogFetchType;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDOCollection;
import com.dalsanix.voiceclientsdk.jdos.Contact;

import java.util.List;

public interface OnCallLogFetchCompletedListener {
    void onCallLogFetched(List<CallLogJDOCollection> callLogs, CallLogFetchType callLogFetchType, boolean hasTranscript);

    Contact getContact(String phoneNumber);

    Contact persistContact(String phoneNumber);

    void onNoMoreDataAvailable();
}
