// Stand-in for Play services' Binder proxy base: the remote Binder and its interface descriptor.
package com.google.android.gms.internal.auth

import android.os.IBinder
import android.os.IInterface

open class a_2(@JvmField val d: IBinder, @JvmField val e: String) : IInterface {
  override fun asBinder(): IBinder = d
}
