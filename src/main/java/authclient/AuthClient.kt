/*
 * Wraps the remote sign-in binder in a proxy under a fixed interface name and hands that proxy out
 * as an ApiClient's service.
 */
package authclient

import android.os.IBinder
import auth.ApiClient
import com.google.android.gms.internal.auth.BaseProxy

/**
 * Proxy of the remote sign-in service.
 */
class AuthService(remote: IBinder) : BaseProxy(remote, "authclient.IAuthService")

class AuthClient(private val service: AuthService) : ApiClient {
  override fun getService(): Any = service
}
