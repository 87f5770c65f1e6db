/*
 * Merges one JSON object's entries into another in place.
 */
package json

import org.json.JSONObject

object JsonMerger {
  /**
   * Copies every key of source into dest, overwriting what dest held under it.
   */
  fun merge(source: JSONObject, dest: JSONObject) {
    for (key in source.keys()) {
      // Nested objects are stored by reference, not copied.
      dest.put(key, source.get(key))
    }
  }
}
