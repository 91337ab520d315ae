package app.ads.sdk

/**
 * Each interface is forwarded to its matching module by delegation; if two interfaces declared the
 * same member, the compiler would require an explicit override here.
 */
data class SdkModuleImpl(
    val providerModule: AppEnvironment,
    val networkModule: StorageComponents,
    val dataSourceModule: CoreComponents,
    val servicesModule: LocalStorageComponents,
    val mediaModule: MediaComponents,
    val adLoaderModule: ReportingComponents,
    val repositoryModule: FeatureComponents,
    val analyticsModule: ComponentFactory,
    val useCaseModule: AdComponents,
    val viewModelModule: BrowserFactory,
    val adFactory: AdViewFactory,
) : AppComponent,
    AppEnvironment by providerModule,
    StorageComponents by networkModule,
    CoreComponents by dataSourceModule,
    LocalStorageComponents by servicesModule,
    MediaComponents by mediaModule,
    ReportingComponents by adLoaderModule,
    FeatureComponents by repositoryModule,
    ComponentFactory by analyticsModule,
    AdComponents by useCaseModule,
    BrowserFactory by viewModelModule,
    AdViewFactory by adFactory
