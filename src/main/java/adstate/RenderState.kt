package adstate

import errors.AdError

/**
 * Whether a native media asset has been drawn.
 */
sealed class RenderState {
    object Idle : RenderState()
    object Rendered : RenderState()
    data class Error(val error: AdError) : RenderState()
}
