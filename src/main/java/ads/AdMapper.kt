/*
 * Turns the ad response DTO for one placement into the AdModel used for display. toAdModel
 * assembles the parts, and toAdSlots builds one AdCreativeConfig per creative through the
 * to*Config builders. Those builders read string codes from CreativeDto and pass them to parse*
 * helpers. The helpers map a few digit strings to enum values or sizes and return null for
 * anything else, including null. Each caller then falls back with ?: to an AdCloseDefaults value
 * or a literal. Besides the DTO, only the placement and the slot index change defaults, through
 * the close delay and the loading strategy.
 */
package ads

import dto.AdDto
import dto.AdModelDto
import dto.CreativeDto
import dto.SponsoredDto
import ad.creative.config.AdConfig
import ad.creative.config.AdCloseConfig
import ad.creative.config.AdCreativeConfig
import model.AdModel
import model.AdTemplate
import ad.creative.config.CtaConfig
import ad.creative.config.EndCardDisplayMode
import ad.creative.config.LoadingStrategy
import ad.creative.config.MuteConfig
import model.Orientation
import ad.creative.config.PrivacyConfig
import ad.creative.config.ProgressbarConfig
import ad.creative.config.RedirectionStrategy
import model.SponsoredLabel
import ad.creative.config.StoreOverlayConfig
import defaults.AdCloseDefaults
import ui.CloseButtonType
import ui.Position
import android.graphics.Color
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Orientation stays null when the code is neither "0" nor "1". The sponsored block feeds both the
 * CTA text of every slot and the sponsored label.
 */
fun toAdModel(placement: AdnAdPlacement, dto: AdModelDto): AdModel = AdModel(
    placement = placement,
    slu = dto.slu(),
    adSlots = toAdSlots(placement, dto.ad(), dto.sponsored()),
    sponsoredLabel = toSponsoredLabel(dto.sponsored()),
    orientation = parseOrientation(dto.orientation()),
    adTemplate = toTemplate(dto),
)

/**
 * A null ad or a null creatives list gives an AdConfig with no slots, and the end card mode then
 * falls back to AdCloseDefaults.
 */
private fun toAdSlots(placement: AdnAdPlacement, ad: AdDto?, sponsored: SponsoredDto?): AdConfig {
    val slots = ArrayList<AdCreativeConfig>()
    // Counts creatives in list order. It is raised only after the slot is added, so three
    // creatives get indexes 0, 1 and 2.
    var slotIndex = 0
    (ad?.creatives() ?: emptyList()).forEach { slot ->
        val defaultCloseDelay = AdCloseDefaults.delayFor(placement, slotIndex)
        slots += AdCreativeConfig(
            index = slotIndex,
            autoCloseEnabled = parseBoolean(slot.autoCloseEnabled()) ?: true,
            closeConfig = toCloseConfig(slot, defaultCloseDelay),
            muteConfig = toMuteConfig(slot),
            privacyConfig = toPrivacyConfig(slot),
            ctaConfig = toCtaConfig(slot, sponsored?.clickLabel()),
            progressbarConfig = toProgressbarConfig(slot),
            storeOverlayConfig = toStoreOverlayConfig(slot),
            redirectionStrategy = parseRedirection(slot.redirection()) ?: AdCloseDefaults.redirectionStrategy(),
            loadingStrategy = parseLoading(slotIndex, slot.loadingStrategy()) ?: AdCloseDefaults.loadingStrategy(slotIndex),
            loadingCardEnabled = parseBoolean(slot.loadingCardEnabled()) ?: false,
        )
        slotIndex++
    }
    return AdConfig(slots, parseEndCard(ad?.endCardMode()) ?: AdCloseDefaults.endCardDisplayMode())
}

/**
 * Only slot 0 reads its configured code. Any later slot returns DownloadOnly whatever the value,
 * so the AdCloseDefaults fallback in toAdSlots is reached only for slot 0 with a missing or
 * unknown code. Example: index 2 with "0" gives DownloadOnly, while index 0 with "0" gives
 * DownloadAndPreload.
 */
private fun parseLoading(index: Int, value: String?): LoadingStrategy? {
    if (index != 0) return LoadingStrategy.DownloadOnly
    return when(value) {
        "0" -> LoadingStrategy.DownloadAndPreload
        "1" -> LoadingStrategy.DownloadOnly
        else -> null
    }
}

/**
 * The delay is a plain integer string, not a code: "5" gives 5, while "abc" or null gives the
 * per-placement default passed in. The clickable ratio is likewise parsed as a float and defaults
 * to 1.
 */
private fun toCloseConfig(slot: CreativeDto, defaultCloseDelay: Int): AdCloseConfig {
    return AdCloseConfig(
        type = parseCloseType(slot.closeType()) ?: AdCloseDefaults.closeButtonType(),
        delay = slot.closeDelay()?.toIntOrNull() ?: defaultCloseDelay,
        clickableRatio = slot.closeRatio()?.toFloatOrNull() ?: 1f,
        position = parseCorner(slot.closePosition()) ?: AdCloseDefaults.position(),
        size = parseSize(slot.closeSize()) ?: 26,
        color = parseColor(slot.closeColor()) ?: Color.BLACK,
    )
}

private fun parseCloseType(value: String?): CloseButtonType? = when (value) {
    "0" -> CloseButtonType.ProgressbarWithClose
    "1" -> CloseButtonType.CountdownWithClose
    "2" -> CloseButtonType.SimpleCross
    "3" -> CloseButtonType.GoToStore
    else -> null
}

// Unparsable colour strings give null
private fun parseColor(value: String?): Int? =
    runCatching { value?.let { Color.parseColor(it) } }.getOrNull()

/**
 * The CTA text comes from the sponsored click label, not from the slot. A null or empty label
 * gives "Install", but a label made only of spaces is kept.
 */
private fun toCtaConfig(slot: CreativeDto, fallbackLabel: String?) = CtaConfig(
    isEnabled = parseBoolean(slot.ctaEnabled()) ?: false,
    ctaText = fallbackLabel?.takeIf { it.isNotEmpty() } ?: "Install",
    position = parseCorner(slot.ctaPosition()) ?: AdCloseDefaults.ctaPosition(),
    size = parseSize(slot.ctaSize()) ?: 22,
    backgroundColor = parseColor(slot.ctaColor()) ?: 0xFF4285F4.toInt(),
    textColor = parseColor(slot.ctaTextColor()) ?: Color.WHITE,
)

private fun parseEndCard(value: String?): EndCardDisplayMode? = when (value) {
    "0" -> EndCardDisplayMode.Overlay
    "1" -> EndCardDisplayMode.Push
    "2" -> EndCardDisplayMode.BlurOverlay
    else -> null
}

/**
 * Progress bar position has its own two-code parser, so "1" here means BottomLeft, not TopRight as
 * in parseCorner.
 */
private fun toProgressbarConfig(slot: CreativeDto) = ProgressbarConfig(
    isEnabled = parseBoolean(slot.progressbarEnabled()) ?: true,
    position = parseProgressPosition(slot.progressbarPosition()) ?: AdCloseDefaults.progressbarPosition(),
    color = parseColor(slot.progressbarColor()) ?: Color.RED,
)

/**
 * Mute and privacy controls are always enabled, and no DTO field can turn them off.
 */
private fun toMuteConfig(slot: CreativeDto) = MuteConfig(
    isEnabled = true,
    corner = parseCorner(slot.mutePosition()) ?: AdCloseDefaults.mutePosition(),
    size = parseSize(slot.muteSize()) ?: 26,
    iconColor = parseColor(slot.muteColor()) ?: Color.BLACK,
)

/**
 * Shared by the close, CTA, mute and privacy positions, and each caller supplies its own default
 * for unknown codes.
 */
private fun parseCorner(value: String?): Position? = when (value) {
    "0" -> Position.TopLeft
    "1" -> Position.TopRight
    "2" -> Position.BottomLeft
    "3" -> Position.BottomRight
    else -> null
}

private fun toPrivacyConfig(slot: CreativeDto) = PrivacyConfig(
    isEnabled = true,
    corner = parseCorner(slot.privacyPosition()) ?: AdCloseDefaults.privacyPosition(),
    size = parseSize(slot.privacySize()) ?: 22,
    iconColor = parseColor(slot.privacyColor()) ?: Color.BLACK,
)

private fun parseProgressPosition(value: String?): Position? = when (value) {
    "0" -> Position.TopLeft
    "1" -> Position.BottomLeft
    else -> null
}

private fun toStoreOverlayConfig(slot: CreativeDto): StoreOverlayConfig {
    // A missing or non-numeric delay becomes -1.0, which makes the third argument false, while
    // "2.5" gives 2.5 and true. The enabled flag defaults to true on its own, so it can be true
    // while the delay flag is false.
    val delay = slot.storeOverlayDelay()?.toDoubleOrNull() ?: -1.0
    return StoreOverlayConfig(
        delay,
        parseBoolean(slot.storeOverlayEnabled()) ?: true,
        delay >= 0,
    )
}

private fun toTemplate(dto: AdModelDto) = AdTemplate(
    content = dto.content(),
    template = dto.template(),
    videos = dto.videos(),
    images = dto.images(),
    swfs = dto.swfs(),
)

/**
 * Returns null unless params or endpointUrl is present, so a label alone yields no SponsoredLabel.
 * A null or blank label becomes "Sponsored".
 */
private fun toSponsoredLabel(
    sponsored: SponsoredDto?,
) = (sponsored?.takeIf { it.params() != null || it.endpointUrl() != null })?.let {
    SponsoredLabel(
        endpointUrl = it.endpointUrl(),
        params = it.params(),
        label = it.label()?.takeIf(String::isNotBlank) ?: "Sponsored",
        cycle = it.cycle(),
    )
}

private fun parseRedirection(value: String?): RedirectionStrategy? = when (value) {
    "0" -> RedirectionStrategy.KeepAll
    "1" -> RedirectionStrategy.OnlyClick
    "2" -> RedirectionStrategy.DisableAll
    else -> null
}

private fun parseOrientation(value: String?): Orientation? = when (value) {
    "0" -> Orientation.Portrait
    "1" -> Orientation.Landscape
    else -> null
}

private fun parseSize(value: String?): Int? = when (value) {
    "0" -> 22
    "1" -> 26
    "2" -> 29
    else -> null
}

/**
 * Only "0" and "1" are accepted. Values such as "true" or "false" give null, so the caller's
 * default applies.
 */
private fun parseBoolean(value: String?): Boolean? = when (value) {
    "0" -> false
    "1" -> true
    else -> null
}
