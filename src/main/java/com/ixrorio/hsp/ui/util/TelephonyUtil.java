/*
 * Decides whether the device's SIM operator matches AU_NAME and reports the answer through a
 * callback. The numeric operator code from TelephonyManager is sent to
 * HSPResultService.requestErrorPageURL, and the handler compares the response's "url" field with
 * AU_NAME, ignoring case. Each failure path reports false: an unsuccessful request, a null or
 * unparsable response, or an error before the request is sent.
 */
package com.ixrorio.hsp.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPResultService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;

import java.util.Map;

public class TelephonyUtil {
	private static final String TAG = "TelephonyUtil";
	public interface CheckSimOperatorIsAuCB {
		public void onCheck(boolean isAu, HSPResult result);
	}
	
	private static final String AU_NAME = "KDDI";
	
	private TelephonyUtil() {

	}
	
	public static void checkSimOperatorIsAu(final CheckSimOperatorIsAuCB callback) {
		final HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				// With a null callback, the response is ignored.
				if(callback != null) {
					if(result.isSuccess()) {
						try {
							Map<String, Object> responseMap = SimpleJsonParser.json2Map((String)param);
							if(responseMap != null) {
								String simOperatorName = (String) responseMap.get("url");
								Log.d(TAG, "checkPhoneOperatorIsAU() simOperator :: "+ context);
								Log.d(TAG, "checkPhoneOperatorIsAU() simOperatorName[AU-KDDI] :: "+ simOperatorName);
								// A missing "url" field gives null, which equalsIgnoreCase treats
								// as no match.
								callback.onCheck(AU_NAME.equalsIgnoreCase(simOperatorName), result);
							}
							else {
								callback.onCheck(false, result);
							}
						}
						catch(Exception e) {
							Log.e(TAG, e.toString(), e);
							callback.onCheck(false, result);
						}
					}
					else {
						callback.onCheck(false, result);
					}
				}
			}
		};
		
		try
		{
			final Context context = ResourceUtil.getContext();
			final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simOperator = telManager.getSimOperator();
			// An empty or non-numeric operator string makes parseInt throw, which lands in the
			// catch below.
			final int simOperatorCode = Integer.parseInt(simOperator);
			
			HSPResultService.requestErrorPageURL(simOperatorCode, resHandler);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
			// An error here happens on the calling thread, so the false result, with a fixed
			// LAUNCHINGSERVICE result, is posted to run on the UI thread.
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onCheck(false, HSPResult.getResult("LAUNCHINGSERVICE", 61440));
					}
				}
			});
		}
	}
}
