/*
 * Hosts a purchase screen for a caller and passes its outcome back. onCreate launches the
 * PendingIntent it is given with request code RC_REQUEST. onActivityResult turns the answer into
 * this activity's own result and finishes, which returns it to whoever started this activity. The
 * other lifecycle overrides only log, except onStop, which also closes the launched screen.
 */
package jp.co.ixrorio.sjpirate.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import jp.co.ixrorio.sjpirate.UE3JavaMicroTransaction;

public class IabActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("UE3", "IabActivity::onCreate");

		super.onCreate(savedInstanceState);
		
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            // The starting intent must carry a PendingIntent under "BUY_INTENT". Launching it with
            // RC_REQUEST routes its answer to onActivityResult, with an empty fill-in intent and
            // zero flags.
            PendingIntent pendingIntent = extras.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                       UE3JavaMicroTransaction.RC_REQUEST, new Intent(),
                       Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (IntentSender.SendIntentException e) {
            Log.d("UE3", "SendIntentException while launching purchase flow for sku");
            e.printStackTrace();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UE3", "IabActivity::onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		
		// Any result other than RESULT_OK, a user cancel included, reaches the caller as
		// RESULT_CANCELED, and the returned data is passed on unchanged in both cases.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("UE3", "IabActivity::onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("UE3", "IabActivity::onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("UE3", "IabActivity::onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("UE3", "IabActivity::onPause");
	}

	@Override
	protected void onStop() {
		// Before stopping, this asks the system to finish whatever activity this one started with
		// RC_REQUEST.
		finishActivity(UE3JavaMicroTransaction.RC_REQUEST);
		super.onStop();
		Log.d("UE3", "IabActivity::onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isFinishing() == true) {
			Log.d("UE3", "IabActivity::onDestroy isFinishing true");
		} else {
			Log.d("UE3", "IabActivity::onDestroy isFinishing false");
		}
	}

	@Override
	public void onLowMemory() {
		Log.d("UE3", "IabActivity::onLowMemory");
		super.onLowMemory();
	}
	
	
}
