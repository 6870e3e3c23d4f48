/*
 * Groups a list of call-history records under one caller id, keeping the list reference it is
 * given. Equality compares only the caller ids, a null id matching only another null id.
 */
package com.dalsanix.voiceclientsdk.jdos;

import java.util.List;

public class CallLogJDOCollection {

    List<CallHistoryJDO> mCallLogJDOList;

    String mCallerId;

    public CallLogJDOCollection(List<CallHistoryJDO> callLogJDOList, String callerId) {
        mCallLogJDOList = callLogJDOList;
        mCallerId = callerId;
    }

    /**
     * The list contents play no part in equality.
     */
    @Override
    public boolean equals(Object obj) {

        String other = ((CallLogJDOCollection) obj).getCallerId();
        return mCallerId == null ? other == null : mCallerId.equals(other);
    }

    public List<CallHistoryJDO> getCallLogJDOList() {
        return mCallLogJDOList;
    }

    public String getCallerId() {
        return mCallerId;
    }

    public void setCallerId(String callerId) {
        mCallerId = callerId;
    }
}
