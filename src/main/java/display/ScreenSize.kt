package display

/**
 * A screen's size in pixels.
 */
class ScreenSize(private val width: Int, private val height: Int) {
    fun width(): Int = width
    fun height(): Int = height
}
