package source

import android.content.Context
import android.os.Build
import display.ScreenSize
import java.util.Locale

/**
 * The device facts the ad request and the bid token carry.
 */
class SystemInfoSource(private val context: Context) {

    fun screenSize(): ScreenSize = context.resources.displayMetrics.let { ScreenSize(it.widthPixels, it.heightPixels) }

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun brand(): String? = Build.BRAND

    fun model(): String = Build.MODEL ?: ""

    fun locale(): String = Locale.getDefault().language
}
