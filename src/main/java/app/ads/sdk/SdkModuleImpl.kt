/*
 * Aggregates eleven modules into one AppComponent, forwarding each interface's members to the
 * module passed for it through Kotlin class delegation. The delegation targets are fixed at
 * construction, and as a data class two instances are equal when all their modules are equal.
 */
package app.ads.sdk

data class SdkModuleImpl(
    val environmentModule: AppEnvironment,
    val httpClientModule: StorageComponents,
    val dataSourceModule: CoreComponents,
    val servicesModule: LocalStorageComponents,
    val mediaModule: MediaComponents,
    val networkModule: ReportingComponents,
    val repositoryModule: FeatureComponents,
    val analyticsModule: ComponentFactory,
    val useCaseModule: AdComponents,
    val viewModelModule: BrowserFactory,
    val adFactory: AdViewFactory,
) : AppComponent,
    AppEnvironment by environmentModule,
    StorageComponents by httpClientModule,
    CoreComponents by dataSourceModule,
    LocalStorageComponents by servicesModule,
    MediaComponents by mediaModule,
    ReportingComponents by networkModule,
    FeatureComponents by repositoryModule,
    ComponentFactory by analyticsModule,
    AdComponents by useCaseModule,
    BrowserFactory by viewModelModule,
    AdViewFactory by adFactory
