/*
 * Holds one notification's account number, customer name, interaction id, text and timestamp, and
 * orders notifications by timestamp.
 */
package com.dalsanix.anywhereworks.object;

import androidx.annotation.NonNull;

public class BrandingNotificationJDO implements Comparable<BrandingNotificationJDO> {
    String AccountNumber;
    String CustomerName;
    String InteractionID;
    String NotificationText;
    /**
     * Long value compared by compareTo; this class does not fix its unit.
     */
    long TimeStamp;

    public String getAccountNumber() {
        return AccountNumber;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getInteractionID() {
        return InteractionID;
    }

    public String getNotificationText() {
        return NotificationText;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public void setInteractionID(String interactionID) {
        InteractionID = interactionID;
    }

    public void setNotificationText(String notificationText) {
        NotificationText = notificationText;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    /**
     * Orders by TimeStamp ascending: it subtracts the other timestamp and maps the sign of the
     * result to 1, -1 or 0. For 1000 against 400 the difference is 600, giving 1, so sorting puts
     * the smaller timestamp first. Equal timestamps give 0.
     */
    @Override
    public int compareTo(@NonNull BrandingNotificationJDO o) {
        long result = (this.getTimeStamp() - o.getTimeStamp());
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
