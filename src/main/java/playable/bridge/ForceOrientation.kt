/*
 * MRAID forceOrientation values and their wire strings.
 */
package playable.bridge

/**
 * MRAID's forceOrientation values.
 */
public enum class ForceOrientation(public val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    NONE("none");

    public companion object {
        /**
         * Exact, case-sensitive match; null or unknown text gives null.
         */
        public fun parse(text: String?): ForceOrientation? = entries.firstOrNull { it.value == text }
    }
}
