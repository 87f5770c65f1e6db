// Stand-in for Play services' Binder proxy base: the remote Binder and its interface descriptor.
package com.google.android.gms.internal.auth

import android.os.IBinder
import android.os.IInterface

open class BaseProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String) : IInterface {
  override fun asBinder(): IBinder = remote
}
