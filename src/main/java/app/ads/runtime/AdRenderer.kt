package app.ads.runtime

import app.ads.api.SessionManager

/**
 * Renders native ads loaded through the SessionManager.
 */
class AdRenderer(val sessionManager: SessionManager)
