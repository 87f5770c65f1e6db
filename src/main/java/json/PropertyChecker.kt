/*
 * Throws InvalidDataException at the first property key or value that it refuses.
 */
package json

import errors.InvalidDataException
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

object PropertyChecker {
  /**
   * The first character must be a letter, underscore or dollar sign, followed by up to 99 of those
   * or digits, so "1a" fails.
   */
  private val KEY = Regex("^[a-zA-Z_$][a-zA-Z0-9_$]{0,99}$")

  /**
   * Keys must be names of at most 100 characters; values must be strings, numbers, booleans,
   * dates or arrays.
   */
  fun check(json: JSONObject) {
    for (key in json.keys()) {
      if (!KEY.matches(key)) throw InvalidDataException("The property key [$key] is invalid.")
      // A stored JSONObject.NULL or a nested JSONObject fails the type test below.
      val value = json.opt(key)
      if (value !is String && value !is Number && value !is Boolean && value !is Date && value !is JSONArray) {
        throw InvalidDataException("The property value of [$key] must be String, Number, Boolean, Date or JSONArray.")
      }
    }
  }
}
