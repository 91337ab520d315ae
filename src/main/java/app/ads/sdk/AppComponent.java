package app.ads.sdk;

/**
 * Aggregates all component interfaces into one.
 */
public interface AppComponent extends AppEnvironment, StorageComponents, CoreComponents, LocalStorageComponents, MediaComponents, ReportingComponents, FeatureComponents, ComponentFactory, AdComponents,BrowserFactory, AdViewFactory {
}
