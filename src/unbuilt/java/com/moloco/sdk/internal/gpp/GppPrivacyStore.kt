/*
 * Keeps the latest GPP decision built from the app's default SharedPreferences and rebuilds it
 * when a CMP key changes. attach registers a change listener on those preferences. The listener,
 * attach and observeDecision all go through refresh, which rereads the snapshot under the lock and
 * recomputes the decision only when the snapshot differs. It then records the result as a metric
 * outside the lock. Before attach, refresh does nothing, and observeDecision returns an empty
 * snapshot with the default "absent" decision.
 */
package com.moloco.sdk.internal.gpp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.moloco.sdk.acm.MetricEvent
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.scheduling.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GppPrivacyStore(
    private val metrics: MetricsRecorder = MetricsRecorder.default()
) {
    private val lock = Any()
    private var prefs: SharedPreferences? = null
    private var snapshot: CmpPrivacySnapshot? = null
    private var decision: GppDecision = GppDecision(
        doNotSell = null,
        blocksIlrd = false,
        result = "absent"
    )
    /**
     * A null key, which the platform sends when preferences are cleared, also triggers a refresh.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (key == null || key in CmpPrivacySnapshot.supportedKeys) {
            refresh()
        }
    }

    fun attach(context: Context, async: Boolean = false) {
        val default = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        val changed = synchronized(lock) {
            val current = prefs
            // Attaching to the same preferences again still refreshes in sync mode but does
            // nothing in async mode.
            if (current === default) return@synchronized false
            current?.unregisterOnSharedPreferenceChangeListener(listener)
            // With the snapshot cleared, the next refresh always differs from it, so the decision
            // is recomputed and recorded.
            snapshot = null // Force initial refresh
            prefs = default
            default.registerOnSharedPreferenceChangeListener(listener)
            true
        }
        
        // A synchronous attach refreshes on the caller's thread even when the preferences did not
        // change.
        if (!async) {
            refresh()
            return
        }

        if (changed) {
            // Touch the preferences on the IO dispatcher, then refresh there.
            CoroutineScope(Schedulers.get().io).launch {
                default.contains("IABGPP_HDR_GppString")
                refresh()
            }
        }
    }

    fun observeDecision(): Pair<CmpPrivacySnapshot, GppDecision> {
        refresh()
        return synchronized(lock) {
            (snapshot ?: CmpPrivacySnapshot(null, emptyList(), null)) to decision
        }
    }

    private fun refresh() {
        var resultToRecord: String? = null
        synchronized(lock) {
            // With no attached preferences there is nothing to read.
            val currentPrefs = prefs ?: return
            val next = CmpPrivacySnapshot.readFrom(currentPrefs)
            // An unchanged snapshot keeps the current decision and records no metric.
            if (next == snapshot) return
            snapshot = next
            decision = next.toGppDecision()
            resultToRecord = decision.result
        }
        
        // The metric is recorded outside the lock, and any exception it throws is swallowed by
        // runCatching.
        resultToRecord?.let { result ->
            runCatching {
                metrics.record(
                    MetricEvent("gpp_decode_result")
                        .put("result", result)
                )
            }
        }
    }
}
