/*
 * Holds Android credential settings read from JSON. Jackson fills each field from the upper-case
 * key named in its annotation and ignores keys the class does not declare. The class offers only
 * getters, so after deserialization other code can read the values but not change them. A key
 * missing from the JSON leaves its field null.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AndroidCredentialsConfigJDO {
    /**
     * The annotation names the JSON key, which lets Jackson set this package-private field
     * directly as a property.
     */
    @JsonProperty("ANYWHERE_WORKS_API_KEY")
    String ANYWHERE_WORKS_API_KEY;
    @JsonProperty("SENTRY_DNS")
    String SENTRY_DNS;
    @JsonProperty("UXCAM_KEY")
    String UXCAM_KEY;
    /**
     * Deserialized as a nested object of its own type rather than a string, so its JSON value must
     * be an object.
     */
    @JsonProperty("SERVICE_ACCOUNT")
    ServiceAccountJDO SERVICE_ACCOUNT;
    @JsonProperty("FULL_HISTORY_API_KEY")
    String FULL_HISTORY_API_KEY;
    @JsonProperty("GOOGLE_MAP_API_KEY")
    String GOOGLE_MAP_API_KEY;
    @JsonProperty("WEBSOCKET_API_KEY")
    String WEBSOCKET_API_KEY;
    @JsonProperty("FULL_AUTH_DOMAIN")
    String FULL_AUTH_DOMAIN;
    @JsonProperty("FULL_AUTH_CLIENT_ID")
    String FULL_AUTH_CLIENT_ID;
    @JsonProperty("FULL_AUTH_CLIENT_SECRET")
    String FULL_AUTH_CLIENT_SECRET;
    @JsonProperty("ADAPTIVEYOU_API_KEY")
    String ADAPTIVEYOU_API_KEY;

    public String getANYWHERE_WORKS_API_KEY() {
        return ANYWHERE_WORKS_API_KEY;
    }

    public String getSENTRY_DNS() {
        return SENTRY_DNS;
    }

    public String getUXCAM_KEY() {
        return UXCAM_KEY;
    }

    public ServiceAccountJDO getSERVICE_ACCOUNT() {
        return SERVICE_ACCOUNT;
    }

    public String getFULL_HISTORY_API_KEY() {
        return FULL_HISTORY_API_KEY;
    }

    public String getGOOGLE_MAP_API_KEY() {
        return GOOGLE_MAP_API_KEY;
    }

    public String getWEBSOCKET_API_KEY() {
        return WEBSOCKET_API_KEY;
    }

    public String getFULL_AUTH_DOMAIN() {
        return FULL_AUTH_DOMAIN;
    }

    public String getFULL_AUTH_CLIENT_ID() {
        return FULL_AUTH_CLIENT_ID;
    }

    public String getFULL_AUTH_CLIENT_SECRET() {
        return FULL_AUTH_CLIENT_SECRET;
    }

    public String getADAPTIVEYOU_API_KEY() {
        return ADAPTIVEYOU_API_KEY;
    }
}
