package jp.co.ixrorio.sjpirate;

/**
 * Stand-in for the engine's in-app purchase bridge: only the request code that IabActivity uses.
 */
public class UE3JavaMicroTransaction {
	public static final int RC_REQUEST = 10001;
}
