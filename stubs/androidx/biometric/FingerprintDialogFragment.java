// Stand-in for AndroidX Biometric's fingerprint dialog: its views, colours, handler and view model.
package androidx.biometric;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import app.delegate.DelegateHolder;
import app.task.DispatchTask;

public class FingerprintDialogFragment {
  private Context context;
  public final Handler r = new Handler(Looper.getMainLooper());
  public final Runnable t = new DispatchTask(21, this);
  public final BiometricViewModel u = new BiometricViewModel();
  public int v = Color.RED;
  public int w = Color.GRAY;
  public ImageView x;
  public TextView y;

  public FingerprintDialogFragment(Context context) {
    this.context = context;
    x = new ImageView(context);
    y = new TextView(context);
    u.dialogState.observe(new DelegateHolder((Object) this));
  }

  public Context getContext() {
    return context;
  }

  public void onDetach() {
    context = null;
  }
}
