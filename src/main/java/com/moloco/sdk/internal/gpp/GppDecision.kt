/*
 * Holds a GPP outcome; combine returns true if either source says true, otherwise this decision's
 * value, else the CMP's.
 */
package com.moloco.sdk.internal.gpp

internal data class GppDecision(
    val doNotSell: Boolean?,
    val blocksIlrd: Boolean,
    val result: String
) {
    fun combine(cmpDoNotSell: Boolean?): Boolean? {
        return if (cmpDoNotSell == true || doNotSell == true) {
            true
        } else {
            doNotSell ?: cmpDoNotSell
        }
    }
}
