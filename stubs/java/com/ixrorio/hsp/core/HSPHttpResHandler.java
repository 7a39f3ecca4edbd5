// Stand-in for the platform SDK's HSPHttpResHandler.
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the answer of a server request: the request's context, the result, the HTTP status and
 * the answer's body.
 */
public interface HSPHttpResHandler {
	void onReceive(Object context, HSPResult result, int statusCode, Object param);
}
