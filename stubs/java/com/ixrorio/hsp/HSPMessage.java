// Stand-in for the platform SDK's HSPMessage.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

/**
 * A message to the signed-in member; the unread counts come from the server state.
 */
public class HSPMessage {
	public interface HSPReceiveMessageListener {
		void onMessageReceive(HSPMessage message);
	}

	public interface HSPQueryNewMessageCountCB {
		void onNewMessageCountReceive(int count, HSPResult result);
	}

	public interface HSPQueryNewNoticeCountCB {
		void onNewNoticeCountReceive(int count, HSPResult result);
	}

	public static void addMessageReceiveListener(HSPReceiveMessageListener listener) {
		messageListeners.add(listener);
	}

	public static void removeMessageReceiveListener(HSPReceiveMessageListener listener) {
		messageListeners.remove(listener);
	}

	public static void queryNewMessageCount(final HSPQueryNewMessageCountCB cb) {
		post(() -> cb.onNewMessageCountReceive((int) num(obj(data, "unread"), "messages"), ok()));
	}

	public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB cb) {
		post(() -> cb.onNewNoticeCountReceive((int) num(obj(data, "unread"), "notices"), ok()));
	}
}
