package app.ads.runtime

import app.ads.api.SessionManager

/**
 * Loads native ads through the SessionManager.
 */
class AdLoader(val sessionManager: SessionManager)
