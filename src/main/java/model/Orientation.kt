/*
 * An ad's requested screen orientation; resolveOrientation maps it to an activity orientation.
 */
package model

enum class Orientation { Portrait, Landscape }
