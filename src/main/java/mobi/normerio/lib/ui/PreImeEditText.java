package mobi.normerio.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the back key is released while the soft keyboard has
 * the input, which the activity does not see.
 */
public class PreImeEditText extends EditText {

  public interface BackButtonListener {
    void onEditTextBackButtonUp();
  }

  private BackButtonListener backButtonListener;

  public PreImeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBackButtonListener(BackButtonListener listener) {
    backButtonListener = listener;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
        && backButtonListener != null) {
      backButtonListener.onEditTextBackButtonUp();
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
