// Stand-in for AppCompat's Toolbar: the platform Toolbar, which shows its own overflow menu.
package androidx.appcompat.widget

import android.content.Context

/**
 * This stub subclasses the platform Toolbar, whereas AppCompat's Toolbar extends ViewGroup
 * directly.
 */
open class Toolbar(context: Context) : android.widget.Toolbar(context)
