package source

import datasource.SettingsStore

/**
 * The user's consent as stored in the SDK settings (key [CONSENT_KEY], 1 = given, 0 = refused);
 * with nothing stored, consent counts as given.
 */
class PrivacySource(private val settings: SettingsStore) {

    fun consentGiven(): Boolean = settings.getInt(CONSENT_KEY, 1) == 1

    companion object {
        const val CONSENT_KEY = "consent"
    }
}
