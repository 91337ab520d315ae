/*
 * Pairs an extension name with its list of custom event strings.
 */
package ad.creative.config

internal data class VastExtension(
    val name: String,
    val customEvents: List<String>
)
