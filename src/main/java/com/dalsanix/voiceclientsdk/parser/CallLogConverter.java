/*
 * Groups call history records into CallLogJDOCollection entries by comparing each record only with
 * the record just before it. A record starts a new collection, tagged with its caller contact id,
 * when it is the first record. It also starts one when its weekday, call type id or relevant
 * number differs from the previous record's. Otherwise it is added to an existing collection, so
 * the order of the input decides the grouping.
 */
package com.dalsanix.voiceclientsdk.parser;

import util.ListUtil;

import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDOCollection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogConverter {
    public static List<CallLogJDOCollection> convertToCollection(List<CallHistoryJDO> callLogJDOS) {
        List<CallLogJDOCollection> callLogJDOCollectionList = new ArrayList<>();
        CallHistoryJDO prevCallLog = null;
        int prevWeekday = 0;
        for (int i = 0; i < callLogJDOS.size(); i++) {
            CallHistoryJDO currentCallLog = callLogJDOS.get(i);

            // The weekday comes from the created date in the device's default time zone. Only the
            // day of week is compared, so two adjacent logs exactly seven days apart count as the
            // same day.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentCallLog.getCreatedDate());
            int currentWeekday = cal.get(Calendar.DAY_OF_WEEK);

            // Consecutive logs with the same weekday, call type and number are grouped together
            if (prevCallLog == null || currentWeekday != prevWeekday
                    || (!currentCallLog.getCallTypeId().equals(prevCallLog.getCallTypeId()))
                    || (currentCallLog.getCallTypeId().equals("8b14547d-eb03-4c48-b240-d94e3667b451")
                    ? !currentCallLog.getCallTo().equals(prevCallLog.getCallTo())
                    : !currentCallLog.getCallFrom().equals(prevCallLog.getCallFrom()))) {
                List<CallHistoryJDO> newCallLogJDO = new ArrayList<>();
                newCallLogJDO.add(currentCallLog);
                callLogJDOCollectionList.add(new CallLogJDOCollection(newCallLogJDO, currentCallLog.getCallerContactId()));
            } else {
                ((CallLogJDOCollection)ListUtil.getItem(callLogJDOCollectionList, 1)).getCallLogJDOList().add(currentCallLog);
            }
            // This is updated after both branches, so the next record is compared with this one
            // and not with the first record of its collection.
            prevWeekday = currentWeekday;
            prevCallLog = currentCallLog;
        }
        return callLogJDOCollectionList;
    }
}
