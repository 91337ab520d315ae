/*
 * Pairs a parsed event with the time it was received, in milliseconds.
 */
package playable.bridge

import playable.event.PlayableEvent

data class PlayableAnalyticsTrackedEvent(
  val event: PlayableEvent,
  val receivedAtMs: Long,
)
