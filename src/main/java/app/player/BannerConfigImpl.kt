/*
 * Implements BannerConfig holding a private Context, with no members of its own.
 */
package app.player

import android.content.Context
import app.ads.api.BannerConfig

class BannerConfigImpl(private val context: Context) : BannerConfig
