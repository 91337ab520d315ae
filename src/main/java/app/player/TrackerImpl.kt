/*
 * Implements Tracker, holding an image loader, network monitor, app and system info sources,
 * preferences and a session privately; it declares no members of its own.
 */
package app.player

import app.ads.api.Session
import app.ads.api.Tracker
import app.ads.core.NetworkMonitor
import app.ads.core.Preferences
import app.ads.image.ImageLoader
import source.AppInfoSource
import source.SystemInfoSource

class TrackerImpl(
    private val imageLoader: ImageLoader,
    private val networkMonitor: NetworkMonitor,
    private val appInfoSource: AppInfoSource,
    private val systemInfoSource: SystemInfoSource,
    private val preferences: Preferences,
    private val session: Session,
) : Tracker
