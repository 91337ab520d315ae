/*
 * Checks how GppDecision.combine merges its own doNotSell value with the value it is given.
 */
package standalone

import com.moloco.sdk.internal.gpp.GppDecision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HoldersTest {
    @Test
    fun gppCombineLetsTrueWinThenOwnValueThenCmp() {
        fun own(doNotSell: Boolean?) = GppDecision(doNotSell, blocksIlrd = false, result = "ok")
        // A true from either side gives true. Otherwise the own non-null value wins, then the
        // argument, and null with null stays null.
        assertEquals(true, own(null).combine(true))
        assertEquals(true, own(true).combine(false))
        assertEquals(false, own(false).combine(null))
        assertEquals(false, own(null).combine(false))
        assertNull(own(null).combine(null))
    }
}
