/*
 * Display details of a promoted app, where any field may be absent.
 */
package promo.ui

data class PromotedAppUiState(
    val filePath: String?,
    val iconUrl: String?,
    val name: String?,
    val description: String?,
    val closeButtonText: String?
)
