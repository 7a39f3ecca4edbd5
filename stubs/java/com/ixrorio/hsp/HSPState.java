// Stand-in for the platform SDK's HSPState.
package com.ixrorio.hsp;

public enum HSPState {
	HSP_STATE_ONLINE, HSP_STATE_OFFLINE
}
