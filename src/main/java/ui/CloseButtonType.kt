package ui

/**
 * How a scene's close control looks while its delay runs: a ring, a number, nothing, or a
 * go-to-store button.
 */
enum class CloseButtonType {
    ProgressbarWithClose,
    CountdownWithClose,
    SimpleCross,
    GoToStore,
}
