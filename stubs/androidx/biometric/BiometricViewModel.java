// Stand-in for AndroidX Biometric's view model: the fingerprint dialog's state and help text.
package androidx.biometric;

import androidx.lifecycle.LiveData;

public class BiometricViewModel {
  public int y;
  public CharSequence helpText;
  public final LiveData<Integer> dialogState = new LiveData<>();

  public void f(int state) {
    dialogState.postValue(state);
  }

  public void e(CharSequence text) {
    helpText = text;
  }
}
