// Stand-in for AndroidX Biometric's fingerprint dialog: its views, colours, handler, view model and icon animation.
package androidx.biometric;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import app.delegate.DelegateHolder;
import app.task.DispatchTask;

/**
 * This stub is a plain class, whereas AndroidX's is a DialogFragment.
 */
public class FingerprintDialogFragment {
  private Context context;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final Runnable resetDialogRunnable = new DispatchTask(21, this);
  public final BiometricViewModel viewModel = new BiometricViewModel();
  /**
   * The colours are fixed here, whereas AndroidX reads the error and secondary text colours from
   * the theme.
   */
  public int errorTextColor = Color.RED;
  public int normalTextColor = Color.GRAY;
  public ImageView fingerprintIcon;
  public TextView helpMessageView;

  public FingerprintDialogFragment(Context context) {
    this.context = context;
    fingerprintIcon = new ImageView(context);
    helpMessageView = new TextView(context);
    viewModel.dialogState.observe(new DelegateHolder((Object) this));
  }

  public Context getContext() {
    return context;
  }

  public void onDetach() {
    context = null;
  }

  /**
   * Starts an animated icon.
   */
  public static class Api21Impl {
    public static void startAnimation(Drawable drawable) {
      if (drawable instanceof AnimatedVectorDrawable) {
        ((AnimatedVectorDrawable) drawable).start();
      }
    }
  }
}
