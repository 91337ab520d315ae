/*
 * Keeps the SettingsStore it is built with and declares no methods.
 */
package app.ads.core

import datasource.SettingsStore

class NetworkMonitor(private val settings: SettingsStore)
