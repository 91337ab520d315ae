package ad.creative.config

/**
 * What a native ad reports to its publisher listener.
 */
enum class NativeAdEvent { Click, Impression }
