/*
 * Robolectric tests of IabActivity, which is started with a buy PendingIntent in the BUY_INTENT
 * extra. The activity launches that intent for a result with UE3JavaMicroTransaction.RC_REQUEST
 * and hands the returned data back as its own result. Only RESULT_OK is passed back as OK. Any
 * other code becomes RESULT_CANCELED, with RESPONSE_CODE still carried in the data, and the
 * activity finishes in both cases.
 */
package jp.co.ixrorio.sjpirate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import jp.co.ixrorio.sjpirate.UE3JavaMicroTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

	/**
	 * The buy intent carries sku "gold" so the test can tell it apart once it is launched. It is
	 * wrapped immutably, and setup() runs the lifecycle that starts it.
	 */
	private IabActivity startWithBuyIntent() {
		Intent buy = new Intent("com.example.BUY").putExtra("sku", "gold");
		PendingIntent pending = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy,
				PendingIntent.FLAG_IMMUTABLE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IabActivity.class).putExtra("BUY_INTENT", pending);
		return Robolectric.buildActivity(IabActivity.class, intent).setup().get();
	}

	@Test
	public void paidPurchaseIsPassedBackAsOk() {
		IabActivity activity = startWithBuyIntent();
		ShadowActivity shadow = shadowOf(activity);
		// The shadow records the intent the activity launched, its request code included.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(UE3JavaMicroTransaction.RC_REQUEST, started.requestCode);
		assertEquals("gold", started.intent.getStringExtra("sku"));

		Intent data = new Intent().putExtra("RESPONSE_CODE", 0);
		// Feeds the result back to the activity as if the purchase flow had returned.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The data is passed through, so RESPONSE_CODE 0 reaches the caller.
		assertEquals(0, shadow.getResultIntent().getIntExtra("RESPONSE_CODE", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anyOtherResultIsPassedBackAsCanceled() {
		IabActivity activity = startWithBuyIntent();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		Intent data = new Intent().putExtra("RESPONSE_CODE", 1);
		// RESULT_FIRST_USER is neither OK nor canceled. It still maps to canceled, and response
		// code 1 is carried along unchanged.
		shadow.receiveResult(started.intent, Activity.RESULT_FIRST_USER, data);
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertEquals(1, shadow.getResultIntent().getIntExtra("RESPONSE_CODE", -1));
		assertTrue(activity.isFinishing());
	}
}
