package app.ads.sdk;

import datasource.SettingsStore;

import android.content.Context;

/**
 * Provides the application context, the JSON instance and the settings.
 */
public interface AppEnvironment {

    public SettingsStore getSettings();

    /**
     * Most module builders construct their services from this context.
     */
    public Context getContext();

    public kotlinx.serialization.json.Json getJson();
}
