/*
 * Declares an interface with no members; AdLoader and AdRenderer hold one.
 */
package app.ads.api

interface SessionManager
