package app.ads.sdk;

import app.ads.core.Settings;

import android.content.Context;

/**
 * Provides the application context, the JSON instance and the settings.
 */
public interface AppEnvironment {

    public Settings getSettings();

    /**
     * Most module builders construct their services from this context.
     */
    public Context getContext();

    public kotlinx.serialization.json.b_2 getJson();
}
