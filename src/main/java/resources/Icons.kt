package resources

import app.R

/**
 * The drawables of the ad controls.
 */
object Icons {
    val muted: Int = R.drawable.adnms_ic_muted
    val unmuted: Int = R.drawable.adnms_ic_unmuted
    val pause: Int = R.drawable.adnms_ic_pause
    val play: Int = R.drawable.adnms_ic_play
    val privacy: Int = R.drawable.adnms_ic_privacy
    val store: Int = R.drawable.adnms_ic_store
}

/**
 * The close button's drawables.
 */
object CloseIcons {
    val DEFAULT: Int = R.drawable.adnms_ic_close
}
