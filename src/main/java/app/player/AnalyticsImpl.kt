/*
 * Declares an Analytics implementation that adds no members or state of its own.
 */
package app.player

import app.ads.api.Analytics

class AnalyticsImpl : Analytics
