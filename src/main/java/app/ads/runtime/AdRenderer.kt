package app.ads.runtime

import app.ads.api.SessionManager

/**
 * Holds the SessionManager that BannerView is created with; nothing reads it yet.
 */
class AdRenderer(val sessionManager: SessionManager)
