/*
 * Keeps the Android Context it is built with and declares no methods.
 */
package app.ads.core

import android.content.Context

class Preferences(private val context: Context)
