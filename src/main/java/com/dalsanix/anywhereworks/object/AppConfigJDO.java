/*
 * Carries app feature flags and settings deserialized from JSON, with unknown keys ignored.
 * Jackson creates the object through the implicit no-argument constructor, so the field
 * initializers run first and act as defaults. A key present in the JSON then overwrites its
 * default. Flags without an initializer stay null when their key is absent, so a getter can return
 * null, and the setters let code change a value after loading.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigJDO {

    /**
     * Primitive with a default of 90, so it never reads null; when the key is absent the getter
     * returns 90.
     */
    @JsonProperty("call_recording_duration")
    int call_recording_duration =90;
    /**
     * Defaults to 1 when the JSON has no force_update_version key.
     */
    @JsonProperty("force_update_version")
    int forceUpdateVersion=1;

    /**
     * Boxed Boolean with no initializer: if is_chat_enabled is missing this stays null. Unboxing
     * it in an if test or a boolean assignment then throws NullPointerException. The same holds
     * for the other flags below that have no initializer.
     */
    @JsonProperty("is_chat_enabled")
    Boolean isChatEnabled;

    @JsonProperty("is_customer_enabled")
    Boolean isCustomerEnabled;

    @JsonProperty("is_inbox_enabled")
    Boolean isInboxEnabled;

    @JsonProperty("is_sentry_enabled")
    Boolean isSentryEnabled;

    @JsonProperty("is_phone_enabled")
    Boolean isPhoneEnabled;

    @JsonProperty("is_more_enabled")
    Boolean isMoreEnabled;

    @JsonProperty("is_update_enabled")
    Boolean isUpdateEnabled;

    /**
     * One of the flags that starts at FALSE, so its getter returns FALSE rather than null when the
     * key is missing.
     */
    @JsonProperty("is_smartlook_enabled")
    Boolean isSmartLookEnabled=Boolean.FALSE;

    @JsonProperty("is_reminder_enabled")
    Boolean isReminderEnabled;

    @JsonProperty("is_forward_sms_enabled")
    Boolean isForwardSmsEnabled;

    @JsonProperty("is_invite_people_enabled")
    Boolean isInvitePeopleEnabled;

    /**
     * Starts as an empty string, so a missing key yields "" instead of null.
     */
    @JsonProperty("server_client_id")
    String serverClientID="";

    @JsonProperty("credential_manager_fallback_flow_enabled")
    Boolean credentialManagerFallBackFlowEnabled=Boolean.FALSE;

    @JsonProperty("is_call_transcript_enabled")
    Boolean isCallTranscriptEnabled=Boolean.FALSE;

    /**
     * The only flag that defaults to TRUE; it stays enabled unless the JSON sets it false.
     */
    @JsonProperty("is_publish_status_event_enabled")
    Boolean isPublishStatusEventEnabled=Boolean.TRUE;

    /**
     * The getters and setters drop the "is" prefix of the field name, so this pair reads and
     * writes isCallTranscriptEnabled.
     */
    public Boolean getCallTranscriptEnabled() {
        return isCallTranscriptEnabled;
    }

    public void setCallTranscriptEnabled(Boolean callTranscriptEnabled) {
        isCallTranscriptEnabled = callTranscriptEnabled;
    }

    public int getCall_recording_duration() {
        return call_recording_duration;
    }

    public void setCall_recording_duration(int call_recording_duration) {
        this.call_recording_duration = call_recording_duration;
    }

    public Boolean getChatEnabled() {
        return isChatEnabled;
    }

    public void setChatEnabled(Boolean chatEnabled) {
        isChatEnabled = chatEnabled;
    }

    public Boolean getCredentialManagerFallBackFlowEnabled() {
        return credentialManagerFallBackFlowEnabled;
    }

    public void setCredentialManagerFallBackFlowEnabled(Boolean credentialManagerFallBackFlowEnabled) {
        this.credentialManagerFallBackFlowEnabled = credentialManagerFallBackFlowEnabled;
    }

    public Boolean getCustomerEnabled() {
        return isCustomerEnabled;
    }

    public void setCustomerEnabled(Boolean customerEnabled) {
        isCustomerEnabled = customerEnabled;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public Boolean getForwardSmsEnabled() {
        return isForwardSmsEnabled;
    }

    public void setForwardSmsEnabled(Boolean forwardSmsEnabled) {
        isForwardSmsEnabled = forwardSmsEnabled;
    }

    public Boolean getInboxEnabled() {
        return isInboxEnabled;
    }

    public void setInboxEnabled(Boolean inboxEnabled) {
        isInboxEnabled = inboxEnabled;
    }

    public Boolean getInvitePeopleEnabled() {
        return isInvitePeopleEnabled;
    }

    public void setInvitePeopleEnabled(Boolean invitePeopleEnabled) {
        isInvitePeopleEnabled = invitePeopleEnabled;
    }

    public Boolean getMoreEnabled() {
        return isMoreEnabled;
    }

    public void setMoreEnabled(Boolean moreEnabled) {
        isMoreEnabled = moreEnabled;
    }

    public Boolean getPhoneEnabled() {
        return isPhoneEnabled;
    }

    public void setPhoneEnabled(Boolean phoneEnabled) {
        isPhoneEnabled = phoneEnabled;
    }

    public Boolean getPublishStatusEventEnabled() {
        return isPublishStatusEventEnabled;
    }

    public void setPublishStatusEventEnabled(Boolean publishStatusEventEnabled) {
        isPublishStatusEventEnabled = publishStatusEventEnabled;
    }

    public Boolean getReminderEnabled() {
        return isReminderEnabled;
    }

    public void setReminderEnabled(Boolean reminderEnabled) {
        isReminderEnabled = reminderEnabled;
    }

    public Boolean getSentryEnabled() {
        return isSentryEnabled;
    }

    public void setSentryEnabled(Boolean sentryEnabled) {
        isSentryEnabled = sentryEnabled;
    }


    /**
     * Returns "" rather than null unless the JSON or setServerClientID supplied a null.
     */
    public String getServerClientID() {
        return serverClientID;
    }

    public void setServerClientID(String serverClientID) {
        this.serverClientID = serverClientID;
    }

    public Boolean getSmartLookEnabled() {
        return isSmartLookEnabled;
    }

    public void setSmartLookEnabled(Boolean smartLookEnabled) {
        isSmartLookEnabled = smartLookEnabled;
    }

    /**
     * Like the other flags without an initializer, this is null unless is_update_enabled was in
     * the JSON or setUpdateEnabled was called.
     */
    public Boolean getUpdateEnabled() {
        return isUpdateEnabled;
    }

    public void setUpdateEnabled(Boolean updateEnabled) {
        isUpdateEnabled = updateEnabled;
    }

}
