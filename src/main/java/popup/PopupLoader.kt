/*
 * Holds only the context it was built with.
 */
package popup

import android.content.Context

class PopupLoader(val context: Context)
