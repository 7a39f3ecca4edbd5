// Stand-in for the platform SDK's OAuthInfo.
package com.ixrorio.hsp.auth;

/**
 * The OAuth sign-in of the member: the Ixrorio user ID.
 */
public class OAuthInfo {
	private final String mUserId;

	public OAuthInfo(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}
}
