/*
 * Maps a raw event string to a fixed PlayableEvent, or to Framework for any framework_-prefixed
 * name, and returns null for other strings.
 */
package playable.bridge

import playable.event.PlayableEvent

internal object EventParser {
  fun parse(raw: String): PlayableEvent? =
    when (raw) {
      "game_started" -> PlayableEvent.GameStarted
      "game_won" -> PlayableEvent.GameWon
      "game_lost" -> PlayableEvent.GameLost
      "cta_click" -> PlayableEvent.CtaClick
      else -> if (raw.startsWith(prefix = "framework_")) PlayableEvent.Framework(raw) else null
    }
}
