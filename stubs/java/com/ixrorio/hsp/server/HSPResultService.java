// Stand-in for the platform SDK's HSPResultService.
package com.ixrorio.hsp.server;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.core.HSPHttpResHandler;

import org.json.simple.JSONObject;

/**
 * Lookups of the launching service.
 */
public final class HSPResultService {
	private HSPResultService() {
	}

	/**
	 * Answers the name of the SIM operator with this MCC+MNC code (data's simOperators) as the
	 * "url" field of a JSON body; an unknown code fails with status 404.
	 */
	@SuppressWarnings("unchecked")
	public static void requestErrorPageURL(final int simOperatorCode, final HSPHttpResHandler handler) {
		post(() -> {
			String name = str(obj(data, "simOperators"), Integer.toString(simOperatorCode));
			if (name == null) {
				handler.onReceive(simOperatorCode, fail(CODE_UNKNOWN, "unknown SIM operator " + simOperatorCode), 404, null);
				return;
			}
			JSONObject body = new JSONObject();
			body.put("url", name);
			handler.onReceive(simOperatorCode, ok(), 200, body.toJSONString());
		});
	}
}
