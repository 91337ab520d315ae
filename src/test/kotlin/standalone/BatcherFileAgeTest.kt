/*
 * Checks EventBatcher's batching and the file-age and temp-name helpers from app.player.
 */
package standalone

import app.batch.EventBatcher
import app.player.isOlderThan
import app.player.isTempFile
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BatcherFileAgeTest {
    @Test
    fun batcherSendsBatchesOfAtMostBatchSizeInArrivalOrder() = runTest {
        val sent = mutableListOf<List<Any?>>()
        // Batch size 5; backgroundScope hosts the batcher's coroutines and is cancelled when
        // runTest ends.
        val batcher = EventBatcher(5, backgroundScope) { sent += it }
        (1..7).forEach(batcher::enqueue)
        // runCurrent runs only the tasks due now. Seven items still arrive as a full batch of five
        // followed by 6 and 7, without virtual time moving on.
        runCurrent()
        assertEquals(listOf((1..5).toList(), listOf(6, 7)), sent)
    }

    @Test
    fun fileAgeAndTempName() {
        val now = System.currentTimeMillis()
        // Modified 10 s before now, it is older than 5 s and not older than 20 s; a file that does
        // not exist counts as not older.
        val file = File.createTempFile("asset", ".mp4").apply { setLastModified(now - 10_000); deleteOnExit() }
        assertTrue(isOlderThan(file, 5_000, now))
        assertFalse(isOlderThan(file, 20_000, now))
        assertFalse(isOlderThan(File(file.parentFile, "missing-asset.mp4"), 5_000, now))
        // The upper-case name is expected to count as temp, and the lower-case "temp.mp4" is not.
        assertTrue(isTempFile(File("MY_TEMP.mp4")))
        assertFalse(isTempFile(File("temp.mp4")))
    }
}
