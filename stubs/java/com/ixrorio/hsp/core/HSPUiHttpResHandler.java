// Stand-in for the platform SDK's HSPUiHttpResHandler.
package com.ixrorio.hsp.core;

/**
 * A handler whose onReceive runs on the UI thread.
 */
public abstract class HSPUiHttpResHandler implements HSPHttpResHandler {
}
