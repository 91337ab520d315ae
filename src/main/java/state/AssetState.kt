package state

import errors.AdError

/**
 * A scene's asset: not prepared yet, ready to show, or failed.
 */
sealed class AssetState {
    object Idle : AssetState()

    object Ready : AssetState()

    data class Failed(val error: AdError) : AssetState()
}
