/*
 * Implements RetryPolicy holding a Context privately, with no members of its own.
 */
package app.player

import android.content.Context
import app.ads.api.RetryPolicy

class RetryPolicyImpl(private val context: Context) : RetryPolicy
