/*
 * Implements Reporter over a settings store, declaring no members of its own.
 */
package app.player

import app.ads.api.Reporter
import datasource.SettingsStore

class ReporterImpl(private val settings: SettingsStore) : Reporter
