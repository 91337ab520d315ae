/*
 * Tests StickyIdBlockStore against the in-memory Block Store client that ShadowBlockstore hands
 * out. Each call starts Block Store work whose callbacks run on the main looper. The helpers idle
 * that looper and then read the result string written to the voodoo_identity_backup_metrics
 * preferences, so each check sees the outcome of the call just made. The client is one shared
 * object, so its entries and switches are reset before every test.
 */
package standalone

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.blockstore.InMemoryBlockstoreClient
import com.google.android.gms.auth.blockstore.ShadowBlockstore
import io.voodoo.identity.StickyIdBlockStore
import io.voodoo.identity.StickyIdBlockStore.BLOCK_STORE_KEY
import io.voodoo.identity.StickyIdBlockStore.KEY_LAST_RETRIEVE_RESULT
import io.voodoo.identity.StickyIdBlockStore.KEY_LAST_STORE_RESULT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBlockstore::class])
class StickyIdBlockStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same object the shadow returns, so tests can seed entries and make the next call fail.
     */
    private val blockStore = InMemoryBlockstoreClient

    @Before
    fun emptyBlockStore() {
        blockStore.entries.clear()
        blockStore.failNextCall = false
        blockStore.endToEndEncryption = false
    }

    private fun recorded(key: String): String? {
        // Idling runs the callbacks posted to the main looper, which record the result before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return context.getSharedPreferences("voodoo_identity_backup_metrics", Context.MODE_PRIVATE).getString(key, null)
    }

    /**
     * The entry under the SDK's key as a UTF-8 string, or null when there is none.
     */
    private fun storedId() = blockStore.entries[BLOCK_STORE_KEY]?.let { String(it) }

    private fun ensureStored(id: String): String? = StickyIdBlockStore.ensureStored(context, id).let { recorded(KEY_LAST_STORE_RESULT) }

    private fun retrieve(): String? = StickyIdBlockStore.startRetrieve(context).let { recorded(KEY_LAST_RETRIEVE_RESULT) }

    @Test
    fun ensureStoredStoresLeavesUnchangedOrReplacesAndDeleteDeletes() {
        // The first write stores, the same id again is unchanged, and a different id replaces it;
        // delete removes the entry and records deleted.
        assertEquals("stored", ensureStored("abc"))
        assertEquals("abc", storedId())
        assertEquals("unchanged", ensureStored("abc"))
        assertEquals("replaced", ensureStored("xyz"))
        assertEquals("xyz", storedId())
        StickyIdBlockStore.delete(context)
        assertEquals("deleted", recorded(KEY_LAST_STORE_RESULT))
        assertNull(storedId())
    }

    @Test
    fun ensureStoredSkipsTheWriteWhenTheReadFailsAndWritesAgainForCloudBackup() {
        // Called directly, without idling the looper, so the failure switch can be set between the
        // two steps.
        StickyIdBlockStore.ensureStored(context, "abc")
        // The E2EE check has been asked; the read of the current entry, which follows on the main looper, fails.
        blockStore.failNextCall = true
        assertEquals("failed", recorded(KEY_LAST_STORE_RESULT))
        assertNull(storedId())

        // The failure switch has been used up, so this retry stores normally.
        assertEquals("stored", ensureStored("abc"))
        // With E2EE available, the entry not yet recorded as cloud-backed is written again, once.
        blockStore.endToEndEncryption = true
        assertEquals("stored", ensureStored("abc"))
        assertEquals("unchanged", ensureStored("abc"))
    }

    @Test
    fun startRetrieveFindsReportsEmptyOrReportsFailed() {
        // Seeded straight into the client under the SDK's key, without going through ensureStored.
        blockStore.entries[BLOCK_STORE_KEY] = "abc".toByteArray()
        assertEquals("found", retrieve())
        assertEquals(StickyIdBlockStore.STATE_FOUND, StickyIdBlockStore.getRetrieveState())
        assertEquals("abc", StickyIdBlockStore.getRetrievedId())

        blockStore.entries.clear()
        assertEquals("empty", retrieve())
        assertEquals(StickyIdBlockStore.STATE_EMPTY, StickyIdBlockStore.getRetrieveState())

        blockStore.failNextCall = true
        assertEquals("failed", retrieve())
        assertEquals(StickyIdBlockStore.STATE_FAILED, StickyIdBlockStore.getRetrieveState())
        // After the empty and failed reads, no retrieved id is held.
        assertNull(StickyIdBlockStore.getRetrievedId())
    }
}
