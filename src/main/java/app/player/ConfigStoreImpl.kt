/*
 * Implements ConfigStore over a settings store and network service, declaring no members.
 */
package app.player

import app.ads.api.ConfigStore
import datasource.SettingsStore

class ConfigStoreImpl(
    private val settings: SettingsStore,
    private val networkService: NetworkService,
) : ConfigStore
