/*
 * Launches StartActivity under Robolectric with native graphics, so drawing produces real pixels.
 * The activity gets the hsp.uri system property as its "uri" extra when that property is set. Once
 * the main looper is idle, the test prints the text of every visible TextView in the window, depth
 * first. It then lays the window out at 720×1280, draws it into a bitmap and writes it to
 * target/start.png.
 */
package jp.co.ixrorio.sjpirate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs StartActivity on the stand-in data of -Dhsp.data with the action of
 * -Dhsp.uri, prints the texts on screen and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
		// Without the property no extra is added, and the activity chooses its own start.
		if (System.getProperty("hsp.uri") != null) {
			intent.putExtra("uri", System.getProperty("hsp.uri"));
		}
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		// Running the posted main-looper tasks lets screens opened during setup finish before the
		// texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		print(screen);

		// No real window lays the views out, so measure and layout are done here at the bitmap's
		// exact size; otherwise the draw could produce an empty image.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Skips any view that is not VISIBLE, together with its whole subtree, and prints only
	 * non-empty texts.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
