/*
 * Carries an AppError as an AppFailure, exposing it as error.
 */
package app.player

import app.errors.AppError
import app.errors.AppFailure

class PlaybackErrorException(
    override val error: AppError,
    suppressed: List<Any>? = null,
) : AppFailure(error)
