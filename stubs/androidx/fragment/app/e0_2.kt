// Stand-in for AndroidX's FragmentManager (shrunk name): the platform FragmentManager.
package androidx.fragment.app

typealias e0_2 = android.app.FragmentManager
