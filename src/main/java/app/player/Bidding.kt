/*
 * Holds a ConfigStore privately; the class declares no members of its own.
 */
package app.player

import app.ads.api.ConfigStore

class Bidding(private val configStore: ConfigStore)
