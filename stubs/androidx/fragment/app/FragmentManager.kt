// Stand-in for AndroidX's FragmentManager: the platform FragmentManager.
package androidx.fragment.app

typealias FragmentManager = android.app.FragmentManager
