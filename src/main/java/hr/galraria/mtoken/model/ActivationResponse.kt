/*
 * Moshi-generated adapter parses an activation reply into a required activated flag and a nullable
 * serial number.
 */
package hr.galraria.mtoken.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivationResponse(
    @Json(name = "activated")
    val activated: Boolean,
    @Json(name = "serial_number")
    val serialNumber: String?
)
