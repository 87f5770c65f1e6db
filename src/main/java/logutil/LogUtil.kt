/*
 * Gives Logger a second name; both refer to the same object.
 */
package logutil

typealias LogUtil = log.Logger
