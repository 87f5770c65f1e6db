package signinbutton

import androidx.fragment.app.e0_2
import callbacks.ResultCallback
import signin.SignInConfiguration

class SignInLauncher(val configuration: SignInConfiguration, val callback: ResultCallback, val fragmentManager: e0_2)
