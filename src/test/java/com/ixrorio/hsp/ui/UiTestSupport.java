package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.ixrorio.sjpirate.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as its host does (StartActivity with stand-in data) and reads its screen.
 */
public final class UiTestSupport {
	private static StartActivity sActivity;

	/** Writes json as the stand-in server's data and starts the host with action (null: its default). */
	public static StartActivity start(String json, String action) {
		try {
			File data = File.createTempFile("hsp-server", ".json");
			data.deleteOnExit();
			Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
			System.setProperty("hsp.data", data.getAbsolutePath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
		if (action != null) {
			intent.putExtra("uri", action);
		}
		sActivity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		idle();
		return sActivity;
	}

	public static StartActivity activity() {
		return sActivity;
	}

	/** Runs what was posted to the main looper (the stand-in's answers among it). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches action with parameters given as name, value pairs, as a caller would, and idles. */
	public static void launch(String action, String... parameters) {
		HSPUiUri uri = HSPUiFactory.getUiUri(action);
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			uri.setParameter(parameters[i], parameters[i + 1]);
		}
		HSPUiLauncher.getInstance().launch(uri);
		idle();
	}

	/** Presses the back key and idles. */
	public static void back() {
		sActivity.onBackPressed();
		idle();
	}

	public static String currentAction() {
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
		return uri == null ? null : uri.getAction();
	}

	/** The view on screen with tag, which must be there. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(String tag) {
		View view = sActivity.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("no view tagged " + tag, view);
		return (T) view;
	}

	public static String text(String tag) {
		return ((TextView) view(tag)).getText().toString();
	}

	public static void click(String tag) {
		view(tag).performClick();
		idle();
	}

	/** The alert shown last, or null. */
	public static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String alertMessage() {
		AlertDialog alert = alert();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Whether a progress dialog is up. */
	public static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Presses button (AlertDialog.BUTTON_POSITIVE, …) of the alert shown last. */
	public static void clickAlert(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	/** The intent the program started last, or null. */
	public static Intent startedIntent() {
		return shadowOf(sActivity).getNextStartedActivity();
	}
}
