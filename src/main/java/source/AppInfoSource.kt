package source

import android.content.Context

/**
 * The publisher app's name and package, as the ad request and the bid token carry them.
 */
class AppInfoSource(private val context: Context) {

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun bundleId(): String = context.packageName
}
