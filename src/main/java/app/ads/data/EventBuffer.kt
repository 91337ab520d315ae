/*
 * Declares a class with no members or constructor parameters.
 */
package app.ads.data

class EventBuffer
