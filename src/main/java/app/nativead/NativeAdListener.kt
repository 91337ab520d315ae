package app.nativead

/**
 * Hears the one impression of a native media asset.
 */
interface NativeAdListener {
    fun onImpression()
}
