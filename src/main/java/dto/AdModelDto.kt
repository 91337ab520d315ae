/*
 * Holds the ad server's bid response as kotlinx.serialization classes. Every field has a default,
 * so JSON missing a key still decodes: strings and nested objects become null, lists become empty,
 * price becomes 0.0 and timeoutMs becomes 0. No @SerialName is used, so each JSON key is the
 * Kotlin property name. Fields are private and read through same-named accessor functions.
 * AdModelDto nests AdDto, whose creatives list holds one CreativeDto per creative, plus
 * SponsoredDto, SettingsDto and MetadataDto.
 */
package dto

import kotlinx.serialization.Serializable

/**
 * The ad server's answer to an ad request: the bid (id, price, settings, store metadata), the
 * per-creative config that ads.toAdModel reads, and the VAST document in [content].
 */
@Serializable
class AdModelDto(
    private val id: String? = null,
    private val price: Double = 0.0,
    private val slu: String? = null,
    private val ad: AdDto? = null,
    private val sponsored: SponsoredDto? = null,
    private val orientation: String? = null,
    private val content: String? = null,
    private val template: String? = null,
    private val videos: List<String> = emptyList(),
    private val images: List<String> = emptyList(),
    private val swfs: List<String> = emptyList(),
    private val settings: SettingsDto? = null,
    private val metadata: MetadataDto? = null,
) {
    /**
     * Plain getters. price() is 0.0 when the bid left it out. videos(), images() and swfs() are
     * empty lists, never null, when absent.
     */
    fun id() = id
    fun price() = price
    fun slu() = slu
    fun ad() = ad
    fun sponsored() = sponsored
    fun orientation() = orientation
    fun content() = content
    fun template() = template
    fun videos() = videos
    fun images() = images
    fun swfs() = swfs
    fun settings() = settings
    fun metadata() = metadata
}

/**
 * creatives is null, not empty, when the key is absent, so callers meet both a null and an empty
 * list.
 */
@Serializable
class AdDto(
    private val creatives: List<CreativeDto>? = null,
    private val endCardMode: String? = null,
) {
    fun creatives() = creatives
    /**
     * endCardMode stays a raw string; its value is not checked here.
     */
    fun endCardMode() = endCardMode
}

/**
 * Per-creative config; every value is a coded string.
 */
@Serializable
class CreativeDto(
    private val autoCloseEnabled: String? = null,
    private val closeType: String? = null,
    private val closeDelay: String? = null,
    private val closeRatio: String? = null,
    private val closePosition: String? = null,
    private val closeSize: String? = null,
    private val closeColor: String? = null,
    private val ctaEnabled: String? = null,
    private val ctaPosition: String? = null,
    private val ctaSize: String? = null,
    private val ctaColor: String? = null,
    private val ctaTextColor: String? = null,
    private val progressbarEnabled: String? = null,
    private val progressbarPosition: String? = null,
    private val progressbarColor: String? = null,
    private val mutePosition: String? = null,
    private val muteSize: String? = null,
    private val muteColor: String? = null,
    private val privacyPosition: String? = null,
    private val privacySize: String? = null,
    private val privacyColor: String? = null,
    private val storeOverlayDelay: String? = null,
    private val storeOverlayEnabled: String? = null,
    private val redirection: String? = null,
    private val loadingStrategy: String? = null,
    private val loadingCardEnabled: String? = null,
) {
    /**
     * Each accessor returns the string exactly as received, with no parsing or default; an absent
     * key gives null.
     */
    fun autoCloseEnabled() = autoCloseEnabled
    fun closeType() = closeType
    fun closeDelay() = closeDelay
    fun closeRatio() = closeRatio
    fun closePosition() = closePosition
    fun closeSize() = closeSize
    fun closeColor() = closeColor
    fun ctaEnabled() = ctaEnabled
    fun ctaPosition() = ctaPosition
    fun ctaSize() = ctaSize
    fun ctaColor() = ctaColor
    fun ctaTextColor() = ctaTextColor
    fun progressbarEnabled() = progressbarEnabled
    fun progressbarPosition() = progressbarPosition
    fun progressbarColor() = progressbarColor
    fun mutePosition() = mutePosition
    fun muteSize() = muteSize
    fun muteColor() = muteColor
    fun privacyPosition() = privacyPosition
    fun privacySize() = privacySize
    fun privacyColor() = privacyColor
    fun storeOverlayDelay() = storeOverlayDelay
    fun storeOverlayEnabled() = storeOverlayEnabled
    fun redirection() = redirection
    fun loadingStrategy() = loadingStrategy
    fun loadingCardEnabled() = loadingCardEnabled
}

/**
 * cycle is the only numeric field here. It is nullable, so a missing value stays distinct from
 * zero.
 */
@Serializable
class SponsoredDto(
    private val params: String? = null,
    private val endpointUrl: String? = null,
    private val label: String? = null,
    private val cycle: Int? = null,
    private val clickLabel: String? = null,
) {
    /**
     * Every accessor may return null when the bid left out the sponsored key.
     */
    fun params() = params
    fun endpointUrl() = endpointUrl
    fun label() = label
    fun cycle() = cycle
    fun clickLabel() = clickLabel
}

/**
 * The ad's settings from the bid: the scene timeout in milliseconds.
 */
@Serializable
data class SettingsDto(val timeoutMs: Long = 0L)

/**
 * The promoted app's store listing.
 */
@Serializable
data class MetadataDto(val name: String? = null, val iconUrl: String? = null, val description: String? = null)
