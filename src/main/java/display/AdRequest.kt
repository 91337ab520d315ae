package display

/**
 * A request the SDK runs in the background once loaded; its result goes to the callback it was
 * made with.
 */
interface AdRequest {
    fun load()
}
