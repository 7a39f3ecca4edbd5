/*
 * Checks, under Robolectric, how TextFieldScreenLayout's dispatchKeyEventPreIme treats the back
 * key. With an activity attached, a first press down is consumed, a repeat passes through, and the
 * matching release calls the activity's onBackPressed once. Without an attached activity every
 * back key passes through and nothing is called. BackActivity counts its onBackPressed calls so
 * the tests can see whether the layout reached it.
 */
package jp.co.ixrorio.sjpirate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFieldScreenLayoutTest {
	public static class BackActivity extends Activity {
		int backs;

		@Override
		public void onBackPressed() {
			backs++;
		}
	}

	/**
	 * Both times are zero; repeat 0 marks a first press, and a higher count marks a key being
	 * held.
	 */
	private static KeyEvent key(int action, int repeat) {
		return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BACK, repeat);
	}

	private TextFieldScreenLayout layoutIn(BackActivity activity) {
		TextFieldScreenLayout layout = new TextFieldScreenLayout(activity);
		activity.setContentView(layout);
		return layout;
	}

	@Test
	public void backPressReachesActivityBeforeIme() {
		BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
		TextFieldScreenLayout layout = layoutIn(activity);
		// Without this call the layout lets back keys pass on, as the second test shows.
		layout.setActivity(activity);

		// A release with no press before it is not consumed and triggers nothing.
		assertFalse(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_UP, 0)));
		assertTrue(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_DOWN, 0)));
		// A repeat of the held key is not consumed, and the press alone has not yet reached
		// onBackPressed.
		assertFalse(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_DOWN, 1)));
		assertEquals(0, activity.backs);
		// The release that ends the tracked press is consumed and calls onBackPressed exactly
		// once.
		assertTrue(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_UP, 0)));
		assertEquals(1, activity.backs);

		// Once handled, the press is forgotten, so a further lone release falls through again.
		assertFalse(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_UP, 0)));
		assertEquals(1, activity.backs);
	}

	@Test
	public void withoutActivityKeysGoThroughNormalDispatch() {
		BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
		TextFieldScreenLayout layout = layoutIn(activity);

		assertFalse(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_DOWN, 0)));
		assertFalse(layout.dispatchKeyEventPreIme(key(KeyEvent.ACTION_UP, 0)));
		assertEquals(0, activity.backs);
	}
}
