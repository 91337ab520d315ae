/*
 * Implements AdCache, which has no members, so nothing is overridden.
 */
package app.ads.data

class AdCacheImpl : AdCache
