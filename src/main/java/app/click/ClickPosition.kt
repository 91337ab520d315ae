package app.click

/**
 * Where a tap landed, in pixels from the view's top left corner.
 */
data class ClickPosition(val x: Int, val y: Int)
