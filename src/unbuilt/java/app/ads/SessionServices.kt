/*
 * Provides session-scoped services: diagnostic reporters, trackers, asset loaders and the remote
 * session-config provider. A start time and an id are fixed when the instance is built and stamped
 * onto every debug reporter it creates, so they identify this instance's lifetime. The config
 * provider and the asset store are lazy and built once per instance, while caches, trackers and
 * loaders are rebuilt on every call around the shared asset database.
 */
package app.ads

import app.build.DebugFlags
import app.data.AssetCache
import app.data.CachedAssetSource
import app.data.DefaultAdTracker
import app.data.DefaultAssetFetcher
import app.data.DefaultAssetPipeline
import app.data.DefaultAssetStore
import app.data.RemoteSessionConfigProvider
import app.di.Services
import app.diagnostics.DiagnosticReporter
import app.diagnostics.NoOpDiagnosticReporter
import app.diagnostics.RemoteDiagnosticReporter
import app.http.CacheStore
import app.http.RequestExecutor
import app.model.Tracking
import app.repository.AdTracker
import app.repository.AssetPipeline
import app.repository.AssetSource
import app.repository.AssetStore
import app.repository.SessionConfigProvider
import app.telemetry.DiagnosticContext
import app.util.DateUtils
import app.util.IdGenerator

/**
 * Factory producing the session-scoped services and asset-pipeline infrastructure.
 */
internal class SessionServices : ServicesSource {

    /**
     * Captured once at construction; every reporter created later carries these same two values.
     */
    private val sessionStart: String = DateUtils.utcNow()
    private val sessionId = IdGenerator.newId()

    private val adFetcher by lazy { createAdFetcher() }
    private val assetStore by lazy { createAssetStore() }

    /**
     * Always returns the same lazily built provider; the first call triggers its construction.
     */
    override fun getSessionConfig(): SessionConfigProvider = adFetcher

    // Diagnostics are only collected in debug mode; otherwise a no-op reporter is used.
    override fun createReporter(): DiagnosticReporter = if (isDebugMode()) {
        // Debug mode is checked on every call, so a change in the flags affects only reporters
        // created afterwards.
        RemoteDiagnosticReporter(
            getAssetStore(),
            DiagnosticContext().apply {
                setSessionStart(sessionStart)
                setSessionId(sessionId)
                // The config id is read from the SDK config when the reporter is created.
                setConfigId(sdkConfig().metadata().configId())
            },
            Services.get().reportDispatcher(),
        )
    } else {
        NoOpDiagnosticReporter()
    }

    override fun createTracker(diagnosticReporter: DiagnosticReporter): AdTracker =
        DefaultAdTracker(createRenderer(diagnosticReporter))

    /**
     * Each loader gets a new AssetCache over the shared asset database, bound to the caller's
     * reporter.
     */
    override fun createAssetLoader(
        assetUri: String,
        tracking: Tracking,
        diagnosticReporter: DiagnosticReporter,
    ): DefaultAssetFetcher = DefaultAssetFetcher(
        assetUri,
        tracking,
        createAssetCache(diagnosticReporter),
    )

    override fun createAssetPipeline(diagnosticReporter: DiagnosticReporter): AssetPipeline =
        DefaultAssetPipeline(createRenderer(diagnosticReporter))

    /**
     * The provider's reporter comes from Services rather than from a caller, and is created when
     * the provider is first built.
     */
    private fun createAdFetcher(): RemoteSessionConfigProvider {
        val services = Services.get()
        return RemoteSessionConfigProvider(
            services.assetDatabase(),
            RequestExecutor(services.clock(), services.deviceInfoSource(), services.httpSettings()),
            services.scheduler(),
            cleanupTaskScheduler(),
            cleanupTaskCanceller(),
            services.createReporter(),
            createAssetReaper(),
        )
    }

    private fun createAssetStore(): DefaultAssetStore {
        val services = Services.get()
        return DefaultAssetStore(
            services.assetDatabase(),
            CacheStore(
                services.keyValueStore(),
                services.clock(),
                sdkConfig(),
            ),
        )
    }

    private fun createRenderer(diagnosticReporter: DiagnosticReporter): AssetSource =
        CachedAssetSource(createAssetCache(diagnosticReporter))

    private fun createAssetCache(diagnosticReporter: DiagnosticReporter): AssetCache =
        AssetCache(
            Services.get().assetDatabase(),
            diagnosticReporter,
        )

    private fun getAssetStore(): AssetStore = assetStore

    /**
     * Diagnostics are on if either the build-level debug flag or the SDK config's diagnostics
     * switch is set.
     */
    private fun isDebugMode(): Boolean =
        DebugFlags.isEnabled() || sdkConfig().isDiagnosticsEnabled()
}
