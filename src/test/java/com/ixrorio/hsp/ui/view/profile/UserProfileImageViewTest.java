/*
 * A single test opens the image screen with a working URL and checks that the image is drawn
 * without the navigation bar. It then opens a missing URL and checks that no image is drawn and
 * that an alert reports the failure.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.*;
import static org.junit.Assert.*;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileImageViewTest {
	/** Shows the downloaded image without the navigation bar; a failed download shows the error alert. */
	@Test
	public void showsTheImageAtImageUrl() {
		start(data(), null);
		launch("profile.imageview", "imageUrl", imageUrl());
		assertNotNull(((ImageView) view("hsp.profile.userprofile.imageview")).getDrawable());
		// Searching the whole decor view confirms that no navigation-bar view with this tag exists
		// anywhere in the window.
		assertNull(activity().getWindow().getDecorView().findViewWithTag("hsp.gnb.profile"));
		// Swapping "photo" for "missing" in the URL yields one the test expects to fail to
		// download.
		String missing = imageUrl().replace("photo", "missing");
		launch("profile.imageview", "imageUrl", missing);
		assertNull(((ImageView) view("hsp.profile.userprofile.imageview")).getDrawable());
		// The alert text carries the failing URL and the numeric error code in parentheses.
		assertEquals("cannot fetch " + missing + " (61441)", alertMessage());
	}
}
