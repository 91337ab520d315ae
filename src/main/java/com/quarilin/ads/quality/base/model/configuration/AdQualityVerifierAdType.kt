/*
 * Enumerates four ad formats, carrying no values beyond their names.
 */
package com.quarilin.ads.quality.base.model.configuration

enum class AdQualityVerifierAdType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE
}
