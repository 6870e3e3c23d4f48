/*
 * Jackson-mapped participant: unknown JSON keys are ignored, a missing id or name becomes an empty
 * string, and a missing leftAt stays null.
 */
package com.dalsanix.anywhereworks.helper

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Peer (
    @JsonProperty("id") val id: String = "",
    @JsonProperty("name") val name: String = "",
    @JsonProperty("leftAt") val leftAt: String?= null

)
