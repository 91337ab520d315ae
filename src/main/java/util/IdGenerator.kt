/*
 * Returns a new random UUID string on each call.
 */
package util

import java.util.UUID

object IdGenerator {
    fun newId(): String = UUID.randomUUID().toString()
}
