/*
 * The kinds of tracked event, with ALL as one more value alongside them.
 */
package event

enum class TrackEventType {
  TRACK,
  TRACK_SIGNUP,
  TRACK_ID_BIND,
  TRACK_ID_UNBIND,
  ALL,
}
