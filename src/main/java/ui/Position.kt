package ui

/**
 * The corner of the ad a control sits in.
 */
enum class Position {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight,
}
