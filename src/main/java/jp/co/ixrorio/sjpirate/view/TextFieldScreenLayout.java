/*
 * A RelativeLayout that, once setActivity has given it an activity, catches the back key before
 * the input method sees it and turns one full press into a call to that activity's onBackPressed.
 * Until an activity is set, keys are dispatched as usual.
 */
package jp.co.ixrorio.sjpirate.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class TextFieldScreenLayout extends RelativeLayout {

	private Activity mActivity;

	public TextFieldScreenLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextFieldScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextFieldScreenLayout(Context context) {
		super(context);
	}

	// Intercept the back key before the IME handles it and forward it to the activity
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (mActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					// The first down is consumed and tracked so that its matching up can be
					// recognised as one press, while key repeats fall through.
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled() && state.isTracking(event)) {
					state.handleUpEvent(event);
					// Only an uncanceled up that was tracked from its own down reaches the
					// activity.
					mActivity.onBackPressed();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

}
