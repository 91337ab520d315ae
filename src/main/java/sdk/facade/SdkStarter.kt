/*
 * Runs SDK start-up once and records the outcome in two places: an atomic reference that isReady
 * and initialize read synchronously, and a state flow that awaitReady suspends on. initialize
 * moves the status from NotInitialized to Initializing, then to Success or Failure. It reports
 * that status to the callback and runs the core's startup tasks only on Success. Later calls skip
 * the work and report whatever status is current.
 */
package sdk.facade

import android.content.Context
import core.SdkCore
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import logging.Logger

class SdkStarter {

    private val status = AtomicReference<AdnInitializationStatus>(AdnInitializationStatus.NotInitialized)
    private val statusFlow: MutableStateFlow<AdnInitializationStatus> = MutableStateFlow(AdnInitializationStatus.NotInitialized)

    // Suspends until initialization has finished, successfully or not.
    suspend fun awaitReady(): AdnInitializationStatus =
        statusFlow.first { it == AdnInitializationStatus.Failure || it == AdnInitializationStatus.Success }

    /**
     * Any exception from SdkCore.initialize is logged and turned into Failure, so it never reaches
     * the caller.
     */
    private fun initSdk(context: Context): AdnInitializationStatus =
        runCatching {
            SdkCore.initialize(context)
            AdnInitializationStatus.Success
        }.onFailure { Logger.error("SdkInitializer", it) }
            .getOrDefault(AdnInitializationStatus.Failure)

    /**
     * The reference is written before the flow, so a collector woken by the flow already sees the
     * same value from isReady.
     */
    private fun updateStatus(newStatus: AdnInitializationStatus): AdnInitializationStatus {
        status.set(newStatus)
        statusFlow.value = newStatus
        return newStatus
    }

    private fun hasStarted(): Boolean = status.get() != AdnInitializationStatus.NotInitialized

    // Synchronized, so a concurrent call waits for this start and then reports its status.
    @Synchronized
    fun initialize(context: Context, callback: AdnInitializationCallback) {
        // Failure and Initializing both count as started, so a failed start is not retried and the
        // callback just gets the stored status again.
        if (hasStarted()) {
            val current = status.get()
            callback.onCompletion(current)
            return
        }

        Logger.info("SDK initializing...")
        updateStatus(AdnInitializationStatus.Initializing)

        val initStatus = initSdk(context)
        updateStatus(initStatus)

        callback.onCompletion(initStatus)
        Logger.info("SDK initialization completed: $initStatus")

        // Startup tasks run on the calling thread, after the callback has been notified.
        if (initStatus == AdnInitializationStatus.Success) {
            SdkCore.instance().startupTasks().run()
        }
    }

    fun isReady() = status.get() == AdnInitializationStatus.Success
}
