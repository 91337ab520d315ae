/*
 * Implements PlacementRepository holding a Context privately, with no members of its own.
 */
package app.player

import android.content.Context
import app.ads.api.PlacementRepository

class PlacementRepositoryImpl(private val context: Context) : PlacementRepository
