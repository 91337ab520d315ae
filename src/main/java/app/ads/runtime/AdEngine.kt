/*
 * Declares a class with no members; UseCaseModule creates a new one per call.
 */
package app.ads.runtime

class AdEngine
