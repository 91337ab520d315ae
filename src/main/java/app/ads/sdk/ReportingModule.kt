package app.ads.sdk

import buildinfo.BuildFlags
import creative.CreativeTracking
import di.AppComponentHolder
import diagnostics.DisabledEnvironment
import diagnostics.EnabledEnvironment
import diagnostics.Reporter
import environment.EnvironmentBuilder
import remote.HttpReporter
import repository.AdSdk
import repository.AnalyticsRepository
import repository.EventReporter
import repository.MediaQueue
import repository.Placement
import tracking.AnalyticsClient
import tracking.DefaultAdSdk
import tracking.DefaultEventReporter
import tracking.DefaultMediaQueue
import tracking.DefaultPlacement
import tracking.EventBus
import util.IdGenerator
import util.TimeProvider

/**
 * Supplies reporters, media queues and placements; every create call builds a fresh EventBus over
 * the shared event store.
 */
internal class ReportingModule(
) : ComponentFactory {

    /**
     * Captured once per module, so every enabled environment from getEnvironment carries the same
     * creation time and session id.
     */
    private val createdAt: String = TimeProvider.utcNow()
    private val sessionId = IdGenerator.newId()

    /**
     * Built only when an enabled environment is first requested.
     */
    private val analytics: AnalyticsRepository by lazy { createAnalyticsClient() }

    override fun getEnvironment(): Reporter {
        // Enablement is checked on each call; environments already returned are not affected by a
        // later change.
        return if (isEnabled()) {
            EnabledEnvironment(
                analytics = analytics,
                envBuilder = EnvironmentBuilder().apply {
                    // The qualifier is required because the builder has same-named properties;
                    // without it the builder's own field would be assigned to itself.
                    createdAt = this@ReportingModule.createdAt
                    sessionId = this@ReportingModule.sessionId
                    deviceInfo = SharedConfigs.getNetworkConfig().appInfo().source()
                },
                retryPolicy =  AppComponentHolder.instance.get().getRetryPolicy()
            )
        } else {
            // The disabled path never touches analytics, so the lazy client stays uncreated.
            DisabledEnvironment()
        }
    }

    override fun createMediaQueue(diagnosticReporter: Reporter): MediaQueue =
        DefaultMediaQueue(createReporter(diagnosticReporter))

    override fun createSdk(
        diagnosticReporter: Reporter,
    ): AdSdk = DefaultAdSdk(createReporter(diagnosticReporter))

    override fun createPlacement(
        assetUri: String,
        tracking: CreativeTracking,
        diagnosticReporter: Reporter,
    ): Placement =
        DefaultPlacement(
            assetUri = assetUri,
            tracking = tracking,
            bus = createEventBus(diagnosticReporter),
        )

    private fun createAnalyticsClient(): AnalyticsClient {
        val logger = AppComponentHolder.instance.get()
        return AnalyticsClient(
            eventStore = logger.getEventStore(),
            httpDistributor = HttpReporter(
                httpClient = logger.getHttpClient(),
                logger = logger.getLogger(),
                config = SharedConfigs.getNetworkConfig(),
            ),
        )
    }

    private fun createReporter(diagnosticReporter: Reporter): EventReporter =
        DefaultEventReporter(bus = createEventBus(diagnosticReporter))

    private fun isEnabled(): Boolean {
        // Test builds always report, whatever the network config says.
        return BuildFlags.isTestBuild || SharedConfigs.getNetworkConfig().isEnabled()
    }

    /**
     * A new bus per call; only the event store and the reporter passed in are shared.
     */
    private fun createEventBus(diagnosticReporter: Reporter): EventBus {
        return EventBus(
            eventStore = AppComponentHolder.instance.get().getEventStore(),
            ambientEnvironment = diagnosticReporter
        )
    }
}
