package app.ads

import app.ads.sdk.AdComponents
import app.ads.sdk.AdViewFactory
import app.ads.sdk.AppComponent
import app.ads.sdk.AppEnvironment
import app.ads.sdk.BrowserFactory
import app.ads.sdk.ComponentFactory
import app.ads.sdk.CoreComponents
import app.ads.sdk.FeatureComponents
import app.ads.sdk.LocalStorageComponents
import app.ads.sdk.MediaComponents
import app.ads.sdk.ReportingComponents
import app.ads.sdk.StorageComponents

/**
 * Concrete SdkModule that delegates into all sub-modules.
 */
data class SdkModuleImpl(
    private val providerModule: AppEnvironment,
    private val networkModule: StorageComponents,
    private val dataSourceModule: CoreComponents,
    private val servicesModule: LocalStorageComponents,
    private val mediaModule: MediaComponents,
    private val adLoaderModule: ReportingComponents,
    private val repositoryModule: FeatureComponents,
    private val analyticsModule: ComponentFactory,
    private val useCaseModule: AdComponents,
    private val viewModelModule: BrowserFactory,
    private val adFactory: AdViewFactory
) : AppComponent,
    AppEnvironment by providerModule,
    StorageComponents by networkModule,
    CoreComponents by dataSourceModule,
    MediaComponents by mediaModule,
    LocalStorageComponents by servicesModule,
    ReportingComponents by adLoaderModule,
    FeatureComponents by repositoryModule,
    ComponentFactory by analyticsModule,
    AdComponents by useCaseModule,
    BrowserFactory by viewModelModule,
    AdViewFactory by adFactory
