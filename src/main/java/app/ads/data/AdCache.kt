/*
 * Declares an interface with no members; AdCacheImpl implements it.
 */
package app.ads.data

interface AdCache
