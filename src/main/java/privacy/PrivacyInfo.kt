/*
 * Read-only holder of the consent strings and flags that diagnostics report; each getter returns
 * its constructor value as given, null included.
 */
package privacy

/**
 * The privacy signals diagnostics report.
 */
class PrivacyInfo(
    private val tcfPurposeConsents: String?,
    private val usPrivacyString: String?,
    private val gdprConsent: Boolean?,
    private val doNotSell: Boolean?,
) {
    fun tcfPurposeConsents(): String? = tcfPurposeConsents

    fun usPrivacyString(): String? = usPrivacyString

    fun gdprConsent(): Boolean? = gdprConsent

    fun doNotSell(): Boolean? = doNotSell
}
