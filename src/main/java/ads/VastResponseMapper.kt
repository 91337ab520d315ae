/*
 * Turns a parsed VAST response and its bid response into an AdResponse whose creatives keep the
 * VAST order. mapVastResponse walks the creatives by index and sends linear ones to
 * buildLinearCreative and companions to buildCompanionCreative. Both builders resolve the bid's
 * AdConfig for the placement and that index, then call the video, HTML or image template builder.
 * Every template builder passes its close config through adjustCrossForStore, so only the final
 * creative can have its store close button swapped. The redirection trackers read from the
 * extensions are shared by every creative's click-through.
 */
package ads

import ad.creative.config.AdCloseConfig
import ad.creative.config.AdConfig
import ad.creative.config.AdContext
import ad.creative.config.AdCreative
import ad.creative.config.AdCreativeConfig
import ad.creative.config.resolve
import ad.creative.config.AdResponse
import ad.creative.config.BidResponse
import ad.creative.config.ClickThroughConfig
import ad.creative.config.EndCardDisplayMode
import ad.creative.config.IconResource
import ad.creative.config.MediaFile
import ad.creative.config.ResourceKind
import ad.creative.config.VastCreative
import ad.creative.config.VastExtension
import ad.creative.config.VastResponse
import ad.error.VastError
import ad.error.VastException
import ui.CloseButtonType
import ad.video.DeliveryMode
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Extract redirection tracking URLs from VAST extensions
 */
private fun getRedirectionTrackers(extensions: List<VastExtension>): List<String> {
    // Only the first extension named "redirection" counts; when there is none, callers get an
    // empty list rather than null.
    return extensions.find { it.name == "redirection" }?.customEvents ?: emptyList()
}

/**
 * Extract scene close tracking URLs from VAST extensions
 */
private fun getSceneCloseTrackers(extensions: List<VastExtension>): List<String> {
    // Uses the same first-match rule as getRedirectionTrackers, keyed on "sceneClose".
    return extensions.find { it.name == "sceneClose" }?.customEvents ?: emptyList()
}

/**
 * Build video creative template
 */
private fun buildVideoTemplate(
    config: AdCreativeConfig,
    isLastCreative: Boolean
): AdConfig.VideoConfig {
    // Video templates always use Push as the end-card mode, and they are the only ones that carry
    // mute, auto-close and progress-bar settings.
    return AdConfig.VideoConfig(
        closeConfig = adjustCrossForStore(config.closeConfig, isLastCreative),
        privacy = config.privacyConfig,
        storeOverlay = config.storeOverlayConfig,
        cta = config.ctaConfig,
        redirectionStrategy = config.redirectionStrategy,
        endCardDisplayMode = EndCardDisplayMode.Push,
        mute = config.muteConfig,
        autoCloseEnabled = config.autoCloseEnabled,
        progress = config.progressbarConfig
    )
}

/**
 * Build HTML creative template
 */
private fun buildHtmlTemplate(
    config: AdCreativeConfig,
    displayMode: EndCardDisplayMode,
    isLastCreative: Boolean
): AdConfig.HtmlConfig {
    // The display mode comes from the caller, so HTML is the only template whose end-card mode can
    // differ from Push. It is also the only one that carries the loading strategy and the
    // loading-card flag.
    return AdConfig.HtmlConfig(
        closeConfig = adjustCrossForStore(config.closeConfig, isLastCreative),
        privacy = config.privacyConfig,
        storeOverlay = config.storeOverlayConfig,
        cta = config.ctaConfig,
        redirectionStrategy = config.redirectionStrategy,
        endCardDisplayMode = displayMode,
        loadingStrategy = config.loadingStrategy,
        loadingCardEnabled = config.loadingCardEnabled
    )
}

/**
 * Image templates get only the shared close, privacy, store-overlay, CTA and redirection settings,
 * with the end-card mode fixed to Push.
 */
private fun buildStaticTemplate(
    config: AdCreativeConfig,
    isLastCreative: Boolean
): AdConfig.ImageConfig {
    return AdConfig.ImageConfig(
        closeConfig = adjustCrossForStore(config.closeConfig, isLastCreative),
        privacy = config.privacyConfig,
        storeOverlay = config.storeOverlayConfig,
        cta = config.ctaConfig,
        endCardDisplayMode = EndCardDisplayMode.Push,
        redirectionStrategy = config.redirectionStrategy
    )
}

/**
 * Map VAST response to AdResponse
 */
internal fun mapVastResponse(vast: VastResponse, bidResponse: BidResponse): AdResponse {
    // These bid fields are read once and reused for every creative, so all creatives share one
    // placement, context and unresolved config.
    val config = bidResponse.adConfig
    val context = bidResponse.context
    val placement = bidResponse.placement
    // Extract tracking URLs from extensions
    val redirectionTrackers = getRedirectionTrackers(vast.extensions)
    // These scene-close trackers become the response's sceneCloseTrackers below.
    val sceneCloseTrackers = getSceneCloseTrackers(vast.extensions)

    // Map creatives
    val lastIndex = vast.creatives.lastIndex
    // For an empty creative list, lastIndex is -1, so nothing is built and the response has no
    // creatives. With three creatives, lastIndex is 2 and only index 2 is flagged as last. The
    // when has no else branch, so it must cover every VastCreative case.
    val creatives = vast.creatives.mapIndexed { index, creative ->
        val isLast = index == lastIndex
        when (creative) {
            is VastCreative.Linear -> buildLinearCreative(
                index,
                creative,
                redirectionTrackers,
                placement,
                context,
                config,
                isLast
            )

            is VastCreative.Companion -> buildCompanionCreative(
                index,
                creative,
                redirectionTrackers,
                placement,
                context,
                config,
                isLast
            )
        }
    }

    // Impression trackers pass through from the VAST document unchanged, while settings and store
    // metadata come straight from the bid response.
    return AdResponse(
        placement = placement,
        creatives = creatives,
        impressionTrackers = vast.impressionTrackers,
        sceneCloseTrackers = sceneCloseTrackers,
        settings = bidResponse.settings,
        appStoreData = bidResponse.metadata
    )
}

private fun buildCompanionCreative(
    index: Int,
    creative: VastCreative.Companion,
    trackers: List<String>,
    placement: AdnAdPlacement,
    context: AdContext,
    config: AdConfig,
    isLastCreative: Boolean,
): AdCreative {
    // Throws VastException when the companion has no resources, which ends the whole
    // mapVastResponse call with no AdResponse.
    val resource = selectLowestPriorityCompanion(creative.resources)
    // Resolution is keyed by creative index, so creatives at different positions can get different
    // settings.
    val resolvedConfig = config.resolve(placement, index)
    val clickThroughConfig = ClickThroughConfig.Basic(
        creative.clickThroughUrl,
        creative.clickTracking,
        trackers
    )

    // Only the exact type string "end-card" marks an end card. That flag sets both isEndCard and
    // the display mode given to the HTML template.
    val isEndCard = creative.type == "end-card"
    return when (resource) {
        is IconResource.ImageResource -> {
            AdCreative.ImageCreative(
                id = index,
                creativeId = creative.id,
                clickThrough = clickThroughConfig,
                isLastCreative = isLastCreative,
                adContext = context,
                source = resource.url,
                template = buildStaticTemplate(resolvedConfig, isLastCreative),
            )
        }

        is IconResource.HtmlResource -> {
            // DOWNLOAD resources become a DownloadFile, and every other kind is streamed.
            val file = if (resource.kind == ResourceKind.DOWNLOAD) {
                MediaFile.DownloadFile(url = resource.url)
            } else {
                MediaFile.StreamFile(url = resource.url, true)
            }

            // The end-card display mode is read from the unresolved AdConfig, while the rest of
            // the template uses the placement-resolved config. Creatives that are not end cards
            // are given Push.
            AdCreative.HtmlCreative(
                id = index,
                creativeId = creative.id,
                adContext = context,
                file = file,
                isEndCard = isEndCard,
                isLastCreative = isLastCreative,
                clickThrough = clickThroughConfig,
                template = buildHtmlTemplate(
                    resolvedConfig,
                    if (isEndCard) config.endCardDisplayMode else EndCardDisplayMode.Push,
                    isLastCreative
                ),
            )
        }

        is IconResource.ScriptResource -> {
            // Script resources are always wrapped as a RemoteFile, whatever their kind, but
            // otherwise produce the same HTML creative shape and template as HTML resources.
            AdCreative.HtmlCreative(
                id = index,
                creativeId = creative.id,
                adContext = context,
                file = MediaFile.RemoteFile(url = resource.url),
                isEndCard = isEndCard,
                isLastCreative = isLastCreative,
                clickThrough = clickThroughConfig,
                template = buildHtmlTemplate(
                    resolvedConfig,
                    if (isEndCard) config.endCardDisplayMode else EndCardDisplayMode.Push,
                    isLastCreative
                ),
            )
        }
    }
}

private fun buildLinearCreative(
    index: Int,
    creative: VastCreative.Linear,
    trackers: List<String>,
    placement: AdnAdPlacement,
    context: AdContext,
    config: AdConfig,
    isLastCreative: Boolean
): AdCreative {
    // id is the position in the VAST creative list, while creativeId keeps the VAST identifier.
    // interactive is always false for video. The template uses the config resolved for this
    // placement and index.
    return AdCreative.VideoCreative(
        id = index,
        creativeId = creative.id,
        adContext = context,
        source = creative.mediaFileUrl,
        deliveryType = DeliveryMode.fromValue(creative.deliveryMode),
        clickThrough = ClickThroughConfig.Basic(
            url = creative.clickThroughUrl,
            clickTrackings = creative.clickTracking,
            redirectionTracking = trackers
        ),
        template = buildVideoTemplate(
            config.resolve(placement, index),
            isLastCreative
        ),
        tracking = toTrackingModel(creative.tracking),
        interactive = false,
        isLastCreative = isLastCreative,
        videoMetadata = creative.videoMetadata,
    )
}


/**
 * Helper: Select lowest priority companion resource
 */
private fun selectLowestPriorityCompanion(
    companions: List<IconResource>
): IconResource {
    // minByOrNull returns the first resource with the smallest priority value, so with priorities
    // 3, 1, 1 the earlier of the two 1s wins. An empty list throws instead of returning null.
    return companions.minByOrNull { it.priority }
        ?: throw VastException(VastError.NoCompanionCreativesError)
}

/**
 * On the last creative a GoToStore close becomes a
 * SimpleCross, and every other case returns the config unchanged.
 */
private fun adjustCrossForStore(closeConfig: AdCloseConfig, isLastCreative: Boolean): AdCloseConfig {
    if (!isLastCreative) return closeConfig
    if (closeConfig.type == CloseButtonType.GoToStore) {
        return closeConfig.copy(type = CloseButtonType.SimpleCross)
    }
    return closeConfig
}
