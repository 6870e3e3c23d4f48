/*
 * Collects the query parameters for fetching a full interaction history: account number, customer
 * ID, label, page size, an optional date range and a unique PIN, plus two flags. It only stores
 * values through getters and setters; the flags start true and the rest start unset.
 */
package com.dalsanix.anywhereworks.object;

public class FullHistoryParamJDO {
    String AccountNumber,CustomerId,Label;
    int Size;
    /**
     * FromDate and ToDate are boxed, so null marks an open end of the range, separate from a
     * timestamp of 0.
     */
    Long FromDate,ToDate;
    /**
     * UniquePin starts explicitly null, and Size starts at 0 unless set.
     */
    String UniquePin=null;
    /**
     * Both flags default to true, so a caller must call the setter with false to turn either off.
     */
    boolean CallConclusion = true;
    boolean needReadInteraction = true;

    public String getAccountNumber() {
        return AccountNumber;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public Long getFromDate() {
        return FromDate;
    }

    public String getLabel() {
        return Label;
    }

    public int getSize() {
        return Size;
    }

    public Long getToDate() {
        return ToDate;
    }

    public String getUniquePin() {
        return UniquePin;
    }

    public boolean isCallConclusion() {
        return CallConclusion;
    }

    public boolean isNeedReadInteraction() {
        return needReadInteraction;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public void setCallConclusion(boolean callConclusion) {
        CallConclusion = callConclusion;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setFromDate(Long fromDate) {
        FromDate = fromDate;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public void setNeedReadInteraction(boolean needReadInteraction) {
        this.needReadInteraction = needReadInteraction;
    }

    public void setSize(int size) {
        Size = size;
    }

    public void setToDate(Long toDate) {
        ToDate = toDate;
    }

    public void setUniquePin(String uniquePin) {
        UniquePin = uniquePin;
    }
}
