/*
 * Gathers what launching sign-in needs: the settings, a result callback and a fragment manager.
 */
package signinbutton

import androidx.fragment.app.FragmentManager
import callbacks.ResultCallback
import signin.SignInConfiguration

class SignInLauncher(val configuration: SignInConfiguration, val callback: ResultCallback, val fragmentManager: FragmentManager)
