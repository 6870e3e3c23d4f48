/*
 * Holds service-account details read from JSON under matching key names: app id, client id,
 * private key, public key id and type. There are no setters, so values arrive through Jackson's
 * field binding and cannot be changed through the public methods.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class ServiceAccountJDO {

    @JsonProperty("app_id") String app_id;
    @JsonProperty("client_id") String client_id;
    @JsonProperty("private_key") String private_key;
    @JsonProperty("public_key_id") String public_key_id;
    @JsonProperty("type")   String type;

    public String getApp_id() {
        return app_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public String getPublic_key_id() {
        return public_key_id;
    }

    public String getType() {
        return type;
    }
}
