// Stand-in for two AppCompat listener interfaces (shrunk names) that DelegateHolder implements.
package androidx.appcompat.widget

interface j0_2 {
  fun g(i: Int)
}

interface A1_2 {
  fun m(i: Int)

  fun n(i: Int, f: Float)
}
