/*
 * Declares an interface with no members, so it only marks a type.
 */
package app.ads.api

interface Tracker
