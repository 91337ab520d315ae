/*
 * Creates the diagnostic reporter and the trackers that record ad events. getDiagnosticReporter
 * returns an enabled reporter, feeding a lazily built analytics client, in test builds or when the
 * network config enables it, and a disabled one otherwise. Every tracker builds a fresh EventBus
 * over the component's event store tagged with the caller's reporter; ad and native trackers wrap
 * it in a DefaultEventReporter, while video trackers take the bus directly.
 */
package app.ads.sdk

import buildinfo.BuildFlags
import model.TrackingModel
import app.ads.locator.ServiceLocator
import diagnostics.DisabledEnvironment
import diagnostics.EnabledEnvironment
import diagnostics.DiagnosticReporter
import environment.EnvironmentBuilder
import remote.HttpReporter
import repository.AnalyticsRepository
import repository.EventReporter
import tracking.AdTracker
import tracking.AnalyticsClient
import tracking.DefaultAdSdk
import tracking.DefaultEventReporter
import tracking.DefaultMediaQueue
import tracking.DefaultPlacement
import tracking.EventBus
import tracking.VideoTracker
import util.IdGenerator
import util.TimeUtils

internal class ReportingModule(
) : ComponentFactory {

    /**
     * Captured once per module, so every enabled environment from getDiagnosticReporter carries the same
     * creation time and session id.
     */
    private val createdAt: String = TimeUtils.utcNow()
    /**
     * Generated once with createdAt and fixed for this module's lifetime.
     */
    private val sessionId = IdGenerator.newId()

    /**
     * Built on the first enabled getDiagnosticReporter call; later enabled reporters share this
     * one client and its HttpReporter.
     */
    private val analytics: AnalyticsRepository by lazy { createAnalyticsClient() }

    /**
     * Returns a new reporter on every call, so a placement set on one does not affect another. The
     * enabled check also runs on each call rather than being cached.
     */
    override fun getDiagnosticReporter(): DiagnosticReporter {
        return if (isEnabled()) {
            EnabledEnvironment(
                analytics = analytics,
                envBuilder = EnvironmentBuilder().apply {
                    createdAt = this@ReportingModule.createdAt
                    sessionId = this@ReportingModule.sessionId
                    // Device info is read from the network config at each call, not captured with
                    // createdAt.
                    deviceInfo = SharedConfigs.getNetworkConfig().appInfo().source()
                },
                retryPolicy =  ServiceLocator.getComponent().getRetryPolicy()
            )
        } else {
            DisabledEnvironment()
        }
    }

    /**
     * Fullscreen ads get a DefaultMediaQueue and native ads a DefaultAdSdk, each over its own new
     * reporter and bus.
     */
    override fun createAdTracker(diagnosticReporter: DiagnosticReporter): AdTracker =
        DefaultMediaQueue(createReporter(diagnosticReporter))

    override fun createNativeAdTracker(
        diagnosticReporter: DiagnosticReporter,
    ): AdTracker = DefaultAdSdk(createReporter(diagnosticReporter))

    override fun createVideoTracker(
        assetUri: String,
        tracking: TrackingModel,
        diagnosticReporter: DiagnosticReporter,
    ): VideoTracker =
        DefaultPlacement(
            assetUri = assetUri,
            tracking = tracking,
            bus = createEventBus(diagnosticReporter),
        )

    private fun createAnalyticsClient(): AnalyticsClient {
        val component = ServiceLocator.getComponent()
        return AnalyticsClient(
            eventStore = component.getEventStore(),
            httpReporter = HttpReporter(
                systemInfoSource = component.getSystemInfoSource(),
                appInfoSource = component.getAppInfoSource(),
                config = SharedConfigs.getNetworkConfig(),
            ),
        )
    }

    private fun createReporter(diagnosticReporter: DiagnosticReporter): EventReporter =
        DefaultEventReporter(bus = createEventBus(diagnosticReporter))

    private fun isEnabled(): Boolean {
        // Test builds always enable reporting, regardless of the network config.
        return BuildFlags.isTestBuild || SharedConfigs.getNetworkConfig().isEnabled()
    }

    private fun createEventBus(diagnosticReporter: DiagnosticReporter): EventBus {
        return EventBus(
            eventStore = ServiceLocator.getComponent().getEventStore(),
            diagnosticReporter = diagnosticReporter
        )
    }
}
