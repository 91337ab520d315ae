package playable.event

/**
 * An event a playable ad's page reports through the analytics bridge.
 */
sealed class PlayableEvent {
    object GameStarted : PlayableEvent()

    object GameWon : PlayableEvent()

    object GameLost : PlayableEvent()

    object CtaClick : PlayableEvent()

    data class Framework(val raw: String) : PlayableEvent()
}
