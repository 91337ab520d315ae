package imaging

import app.ads.image.ImageLoader
import layout.AdSizing

/**
 * The HTTP loader and video properties of a video measurement session.
 */
class AdContainerSizing(val scriptLoader: ImageLoader, val settings: AdSizing)
