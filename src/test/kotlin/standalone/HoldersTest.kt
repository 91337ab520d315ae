package standalone

import com.ironsource.adapters.voodoo.VoodooResources
import com.moloco.sdk.internal.gpp.GppDecision
import com.quarilin.ads.quality.base.model.AdQualityVerificationIncidentAction
import io.voodoo.sauce.vanexport.VanExportResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HoldersTest {
    @Test
    fun resourceIdsKeepTheirValues() {
        assertEquals(2131886171, VoodooResources.string.app_name)
        assertEquals(2132082694, VanExportResources.xml.voodoo_van_export_paths)
    }

    @Test
    fun incidentActionValuesAreTheLowercaseNames() {
        AdQualityVerificationIncidentAction.entries.forEach { assertEquals(it.name.lowercase(), it.value) }
    }

    @Test
    fun gppCombineLetsTrueWinThenOwnValueThenCmp() {
        fun own(doNotSell: Boolean?) = GppDecision(doNotSell, blocksIlrd = false, result = "ok")
        assertEquals(true, own(null).combine(true))
        assertEquals(true, own(true).combine(false))
        assertEquals(false, own(false).combine(null))
        assertEquals(false, own(null).combine(false))
        assertNull(own(null).combine(null))
    }
}
