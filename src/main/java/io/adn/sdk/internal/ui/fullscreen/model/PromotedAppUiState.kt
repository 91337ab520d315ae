/*
 * Nullable holder for a promoted app's file, icon URL, name and description.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import java.io.File

internal data class PromotedAppUiState(
    val file: File?,
    val iconUrl: String?,
    val name: String?,
    val description: String?,
)
