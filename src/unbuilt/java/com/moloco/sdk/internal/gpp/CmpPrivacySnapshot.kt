/*
 * Reads CMP privacy values from SharedPreferences, checks them and turns them into a GPP decision.
 * readFrom collects the raw value of each supported key, and parse checks those values and
 * converts them into a snapshot. toGppDecision then passes either a fixed failure or GppDecoder's
 * result to GppDecisionResolver, together with the US privacy string.
 */
package com.moloco.sdk.internal.gpp

import android.content.SharedPreferences

internal data class CmpPrivacySnapshot(
    val gpp: String?,
    val sectionIds: List<Int>,
    val usPrivacy: String?,
    val malformedInput: Boolean = false
) {
    fun toGppDecision(): GppDecision {
        // When malformedInput is set, decoding is skipped and the resolver gets a failure instead.
        val decodeResult = if (malformedInput) {
            GppDecodeResult.Failure("invalid CMP storage value")
        } else {
            GppDecoder.decode(gpp, sectionIds)
        }
        return GppDecisionResolver.resolve(decodeResult, usPrivacy)
    }

    companion object {
        private const val GPP_STRING_KEY = "IABGPP_HDR_GppString"
        private const val GPP_SID_KEY = "IABGPP_GppSID"
        private const val US_PRIVACY_KEY = "IABUSPrivacy_String"

        internal val supportedKeys = setOf(GPP_STRING_KEY, GPP_SID_KEY, US_PRIVACY_KEY)

        internal fun readFrom(preferences: SharedPreferences): CmpPrivacySnapshot {
            val values = mutableMapOf<String, Any?>()
            supportedKeys.forEach { key ->
                values[key] = try {
                    preferences.getString(key, null)
                } catch (_: ClassCastException) {
                    // The section id may also be stored as a single int.
                    if (key == GPP_SID_KEY) {
                        try {
                            preferences.getInt(key, 0)
                        } catch (_: ClassCastException) {
                            Absent
                        }
                    } else {
                        Absent
                    }
                }
            }
            return parse(values)
        }

        internal fun parse(values: Map<String, Any?>): CmpPrivacySnapshot {
            val gppValue = values[GPP_STRING_KEY]
            // A blank or non-string GPP value becomes null.
            val gppString = (gppValue as? String).takeUnless { it.isNullOrBlank() }

            val sidValue = values[GPP_SID_KEY]
            // Ids are split on underscores, so "2_7" gives ["2", "7"] and then [2, 7]; an int
            // value gives a single id.
            val sectionInput = when (sidValue) {
                is Int -> listOf(sidValue.toString())
                is String -> sidValue.split('_')
                else -> emptyList()
            }
            val parsedSectionIds = sectionInput.mapNotNull { it.trim().toIntOrNull() }
            // Ids are malformed if any token fails to parse ("2_x" gives [2] from two tokens), if
            // any id is below -1, or if the value has another type, such as Absent.
            val malformedSectionIds = parsedSectionIds.size != sectionInput.size ||
                parsedSectionIds.any { it < -1 } ||
                (sidValue !== null && sidValue !is String && sidValue !is Int)

            val usPrivacy = (values[US_PRIVACY_KEY] as? String).takeUnless { it.isNullOrBlank() }
            // A non-string GPP value is always malformed, while malformed ids count only when a
            // GPP string is present.
            val malformedInput = (gppValue !== null && gppValue !is String) ||
                (gppString !== null && malformedSectionIds)

            return CmpPrivacySnapshot(
                gpp = gppString,
                sectionIds = parsedSectionIds,
                usPrivacy = usPrivacy,
                malformedInput = malformedInput
            )
        }

        /**
         * Marks a value stored with an unexpected type, kept apart from null so that parse can
         * tell a wrong type from a missing key.
         */
        private object Absent
    }
}
