package imaging

import app.ads.image.ImageLoader

/**
 * The HTTP loader a display measurement session sends its trackers through.
 */
class AdImageLoader(val scriptLoader: ImageLoader)
