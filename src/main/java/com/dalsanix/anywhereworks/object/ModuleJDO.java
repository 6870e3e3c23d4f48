/*
 * Carries two feature switches, chat and inbox, which Jackson binds through the fields:
 * auto-detection is on for fields of any visibility and off for plain getters and setters. The two
 * getters still take part because their JsonProperty names match the fields'. A key missing from
 * the JSON leaves its flag false.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuleJDO {
    @JsonProperty("ChatModule")
    boolean ChatModule;
    @JsonProperty("InboxModule")
    boolean InboxModule;

    public void setInboxModule(boolean inboxModule) {
        InboxModule = inboxModule;
    }

    public void setChatModule(boolean chatModule) {
        ChatModule = chatModule;
    }

    @JsonProperty("ChatModule")
    public boolean isChatModuleEnabled() {
        return ChatModule;
    }

    @JsonProperty("InboxModule")
    public boolean isInboxModuleEnabled() {
        return InboxModule;
    }
}
