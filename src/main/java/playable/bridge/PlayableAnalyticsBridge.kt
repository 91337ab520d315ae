/*
 * Receives event names from page JavaScript, keeps the recognised ones together with their receive
 * time, and offers them to collectors as a shared flow.
 */
package playable.bridge

import android.webkit.JavascriptInterface
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PlayableAnalyticsBridge {
  /**
   * Replay keeps the latest 32 events for late collectors and drops older ones, so tryEmit always
   * succeeds.
   */
  private val events = MutableSharedFlow<PlayableAnalyticsTrackedEvent>(
    replay = 32,
    extraBufferCapacity = 0,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )

  val eventFlow: SharedFlow<PlayableAnalyticsTrackedEvent> = events

  @JavascriptInterface
  fun track(rawEvent: String) {
    val event = EventParser.parse(rawEvent) ?: return
    events.tryEmit(PlayableAnalyticsTrackedEvent(event, System.currentTimeMillis()))
  }
}
