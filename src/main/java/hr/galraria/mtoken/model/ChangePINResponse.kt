/*
 * Moshi-generated adapter reads the JSON key pin_change into the changed property.
 */
package hr.galraria.mtoken.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePINResponse(
    @Json(name = "pin_change")
    val changed: Boolean
)
