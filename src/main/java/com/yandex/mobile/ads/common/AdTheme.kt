package com.yandex.mobile.ads.common

/**
 * The constants for the theme type.
 */
public enum class AdTheme(private val value: String) {
    /**
     * Use light color scheme.
     */
    LIGHT("light"),
    /**
     * Use dark color scheme.
     */
    DARK("dark");
}
