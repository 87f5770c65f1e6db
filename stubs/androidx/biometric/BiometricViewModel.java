// Stand-in for AndroidX Biometric's view model: the fingerprint dialog's state and help text.
package androidx.biometric;

import androidx.lifecycle.LiveData;

public class BiometricViewModel {
  public int fingerprintDialogPreviousState;
  public CharSequence helpText;
  public final LiveData<Integer> dialogState = new LiveData<>();

  public void setFingerprintDialogState(int state) {
    dialogState.postValue(state);
  }

  /**
   * This stub only stores the text, whereas AndroidX posts it to LiveData.
   */
  public void setFingerprintDialogHelpMessage(CharSequence text) {
    helpText = text;
  }
}
