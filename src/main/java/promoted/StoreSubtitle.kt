package promoted

import promo.ui.PromotedAppUiState

/**
 * The line under the app's name in the store overlay: the store it is listed in, once the app is
 * named.
 */
fun storeSubtitle(promotedApp: PromotedAppUiState): String? = promotedApp.name?.let { "Google Play" }
