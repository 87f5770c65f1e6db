/*
 * True for null, empty or whitespace-only text.
 */
package strings

object StringUtil {
  fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
}
