/*
 * Declares an interface with no members; StorageEngineImpl implements it.
 */
package app.ads.persistence

interface StorageEngine
