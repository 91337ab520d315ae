/*
 * Names two verification modes, fast and long, with no attached values.
 */
package com.quarilin.ads.quality.base.model

enum class AdQualityVerificationMode {
    FAST_VERIFICATION,
    LONG_VERIFICATION;
}
