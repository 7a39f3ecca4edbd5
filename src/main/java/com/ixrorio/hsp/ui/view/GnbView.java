/*
 * A four-item navigation bar that keeps a landscape and a portrait layout, inflated once, and
 * shows one of them inside a FrameLayout depending on orientation. Each item's container, icon and
 * text views share one click listener, which maps the clicked tag to a screen address, moves the
 * highlight and navigates with changeGnb. Every highlight or badge change is applied to both
 * layouts, so rotating keeps the same state. An inner BadgeManager registers for incoming messages
 * and, on each resume, queries the new message and notice counts to show or hide an "N" badge on
 * the more item; onCreate must run before onResume because it creates that manager.
 */
package com.ixrorio.hsp.ui.view;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.GnbViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.ViewRecycleUtil;

public class GnbView extends GnbViewContainer {
	private final static String TAG = "GnbView";
	/**
	 * Item views are found by the tag "hsp.gnb." plus the item name, with ".icon" and ".text"
	 * suffixes for the child views.
	 */
	private static final String GNB_PREFIX = "hsp.gnb.";

	private BadgeManager badgeManager;
	private final View mGnbLandView;
	private final View mGnbPortView;
	private final ViewGroup mGnbView;

	/**
	 * Name of the highlighted item; null until setGnbItem first matches an action, and used to
	 * unhighlight the old item before a new one is highlighted.
	 */
	private String mCurrentGnbItem;

	public GnbView() {
		Log.v(TAG, "GnBView()");
		mGnbLandView = ResourceUtil.getLayout("hsp_main_gnb_land");
		mGnbPortView = ResourceUtil.getLayout("hsp_main_gnb_port");
		// Listeners go on both layouts here because only one of them is attached at a time, and
		// each must react after a rotation.
		setOnClickListener(mGnbLandView);
		setOnClickListener(mGnbPortView);
		mGnbView = new FrameLayout(ResourceUtil.getContext());
		setView(mGnbView);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		// Orientation is applied before setGnbItem so that the correct layout is in place; the
		// highlight itself is written to both layouts anyway.
		onRotate(DeviceController.getOrientation());
		setGnbItem(HSPUiLauncher.getInstance().getCurrentView());
		// Creating the manager also registers it as a message listener, and onClose removes that
		// registration.
		badgeManager =  new BadgeManager();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume()");
		badgeManager.loadNotification();
	}

	@Override
	protected void onRotate(int orientation) {
		super.onRotate(orientation);
		Log.v(TAG, "onRotate() " + orientation);
		// Any orientation other than landscape, including undefined, uses the portrait layout.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The old child is removed before adding, because adding a view that is already
			// attached to this parent would throw an IllegalStateException.
			mGnbView.removeAllViews();
			mGnbView.addView(mGnbLandView);

		} else {
			mGnbView.removeAllViews();
			mGnbView.addView(mGnbPortView);
		}
	}

	@Override
	protected void onClose() {
		Log.v(TAG, "onClose()");
		ViewRecycleUtil.recursiveRecycle(mGnbLandView);
		ViewRecycleUtil.recursiveRecycle(mGnbPortView);
		HSPMessage.removeMessageReceiveListener(badgeManager);
	}

	/**
	 * 지정한 MenuBar 뷰의 버튼에 click listener를 등록한다.
	 * listener에서는 각 버튼에 지정된 tag 값을 확인하여 해당 메뉴 화면으로 변경한다.
	 * 
	 * @param gnbView
	 *            MenuBar 뷰
	 */
	private void setOnClickListener(final View gnbView) {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(): " + v.getTag());
				HSPUiUri uri = null;
				String viewTag = (String) v.getTag();

				// startsWith lets the ".icon" and ".text" tags match their item. For example, a
				// tag of "hsp.gnb." + GNB_ITEMS[2] + ".icon" resolves to "profile.myprofile".
				if (viewTag.startsWith(GNB_PREFIX + GNB_ITEMS[0])) {
					uri = HSPUiFactory.getUiUri("gameplus");
				} else if (viewTag.startsWith(GNB_PREFIX + GNB_ITEMS[1])) {
					uri = HSPUiFactory.getUiUri("social.followinglist");
				} else if (viewTag.startsWith(GNB_PREFIX + GNB_ITEMS[2])) {
					uri = HSPUiFactory.getUiUri("profile.myprofile");
				} else if (viewTag.startsWith(GNB_PREFIX + GNB_ITEMS[3])) {
					uri = HSPUiFactory.getUiUri("more");
				} else {
					// Tags that match no item are ignored, with no highlight change and no
					// navigation.
					return;
				}
				// This checks the item being left, before setGnbItem overwrites it, so leaving or
				// re-clicking the more item clears the badge.
				if (GNB_ITEMS[3].equals(mCurrentGnbItem)) {
					badgeManager.resetBadge();
				}
				// 현재 Gnb변경
				setGnbItem(uri);

				// Gnb Navigation
				changeGnb(uri);
			}
		};

		for (int i = 0; i < GNB_ITEMS.length; i++) {

			// Each item must have all three tagged views in both layouts; if a tag is missing,
			// findViewWithTag returns null and this line throws.
			gnbView.findViewWithTag(GNB_PREFIX + GNB_ITEMS[i]).setOnClickListener(clickListener);
			gnbView.findViewWithTag(GNB_PREFIX + GNB_ITEMS[i] + ".icon").setOnClickListener(clickListener);
			gnbView.findViewWithTag(GNB_PREFIX + GNB_ITEMS[i] + ".text").setOnClickListener(clickListener);
		}
	}

	private void setGnbItem(HSPUiUri uri) {
		Log.v(TAG, "setGnbItem(): " + uri);
		String uriAction = uri.getAction();

		// The old item is unhighlighted first, even when no new item ends up matching below.
		if (mCurrentGnbItem != null) {
			setGnbView(mGnbLandView, mCurrentGnbItem, false, true);
			setGnbView(mGnbPortView, mCurrentGnbItem, false, false);
		}

		// For example, "ranking.detail" selects GNB_ITEMS[2]. An action such as "settings.account"
		// matches nothing, so the method returns with no item highlighted while mCurrentGnbItem
		// keeps its previous name.
		if (uriAction.startsWith("gameplus") //
				|| uriAction.startsWith("supports")) {
			mCurrentGnbItem = GNB_ITEMS[0];

		} else if (uriAction.startsWith("social")) {
			mCurrentGnbItem = GNB_ITEMS[1];

		} else if (uriAction.startsWith("profile") //
				|| uriAction.startsWith("ranking") //
				|| uriAction.startsWith("achievement")//
		) {
			mCurrentGnbItem = GNB_ITEMS[2];

		} else if (uriAction.startsWith("more")) {
			mCurrentGnbItem = GNB_ITEMS[3];
		} else {
			return;
		}

		Log.v(TAG, "setGnbItem(): item=" + mCurrentGnbItem);

		setGnbView(mGnbLandView, mCurrentGnbItem, true, true);
		setGnbView(mGnbPortView, mCurrentGnbItem, true, false);
	}

	/**
	 * GNB 아이템이 선택/해제되었을 때 색상 및 배경을 변경한다.
	 * 
	 * @param view
	 *            Gnb Main View
	 * @param itemName
	 *            Gnb item name (char case is important!)
	 * @param select
	 *            선택/해제 여부
	 * @param isLandMode
	 *            landscape 모드 여부
	 */
	private void setGnbView(View view, String itemName, boolean select,
			boolean isLandMode) {
		Drawable background;
		int iconId;
		int textColor;
		// A selected item gets an orientation-specific background. An unselected item keeps a
		// background only in landscape; in portrait it gets none.
		if (select) {
			if (isLandMode)
				background =ResourceUtil.getDrawable("hsp_gnb_selected_bg_hor");
			else
				background = ResourceUtil.getDrawable("hsp_gnb_selected_bg_ver");

			// Drawable names are built from the item name, such as "hsp_gnb_" + itemName + "_on",
			// so the item name must match the resource name exactly, including case.
			iconId = ResourceUtil.getResourceId("hsp_gnb_" + itemName + "_on", "drawable");
			textColor = ResourceUtil.getColor("hsp.gnb.text.selected");
		} else {
			if (isLandMode)
				background = ResourceUtil.getDrawable("hsp_gnb_bg_hor");
			else
				background = null;

			iconId = ResourceUtil.getResourceId("hsp_gnb_" + itemName + "_off", "drawable");
			textColor = ResourceUtil.getColor("hsp.gnb.text.default");
		}

		view.findViewWithTag(GNB_PREFIX + itemName).setBackgroundDrawable(background);
		((ImageView) view.findViewWithTag(GNB_PREFIX + itemName + ".icon")).setImageResource(iconId);
		((TextView) view.findViewWithTag(GNB_PREFIX + itemName + ".text")).setTextColor(textColor);
	}

	protected void updateBadge(boolean hasNotification) {
		Log.v(TAG, "updateBadge(): hasNotification : " + hasNotification);

		setGnbMoreView(mGnbLandView, hasNotification);
		setGnbMoreView(mGnbPortView, hasNotification);
	}

	private void setGnbMoreView(View view, boolean hasNotification) {

		// Only the more item has a badge view, found by its full literal tag.
		final TextView moreBadgeTextView = (TextView) view.findViewWithTag("hsp.gnb.more.badge.text");
		if (!hasNotification) {
			moreBadgeTextView.setVisibility(View.GONE);
		} else {
			moreBadgeTextView.setVisibility(View.VISIBLE);
			moreBadgeTextView.setText("N");
		}
		// The layout params are rebuilt on every call, with a fixed 5dp left margin, and then
		// wrapped as RelativeLayout params, so the badge's parent has to be a RelativeLayout.
		final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(moreBadgeTextView.getLayoutParams());
		params.setMargins(BitmapUtil.dipToPx(5), 0, 0, 0);
		moreBadgeTextView.setLayoutParams(new RelativeLayout.LayoutParams(params));
	}

	private class BadgeManager implements HSPMessage.HSPReceiveMessageListener {
		/**
		 * Shared by the async query callbacks and the message listener. It starts false, so no
		 * badge shows before the first result arrives.
		 */
		private boolean mHasNotification = false;
		private final Object lock = new Object[0];
		private BadgeManager() {
			HSPMessage.addMessageReceiveListener(this);
		}
		private void loadNotification() {
			// 쪽지의 아이콘 처리를 한다.
			if (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
				HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
					@Override
					public void onNewMessageCountReceive(int count, HSPResult result) {
						if (result.isSuccess()) {
							synchronized (lock) {
								// Any unread message shows the badge without querying notices.
								// Only when the message count is zero are notices asked. For
								// example, 0 messages and 3 notices sets the flag to true.
								if (count > 0) {
									mHasNotification = true;
									updateBadge(mHasNotification);
								} else {
									HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {

										@Override
										public void onNewNoticeCountReceive(int count, HSPResult result) {
											if (result.isSuccess()) {
												if (count > 0) {
													mHasNotification = true;
												} else {
													mHasNotification = false;
												}
											} else {
												// If the notice query fails, the flag keeps its
												// previous value, but updateBadge below still runs
												// with it.
												Log.e(TAG, "HSPMessage.queryNewNoticeCount is failed: " + result);
											}
											updateBadge(mHasNotification);
										}
									});
								}
							}
						} else {
							// If the message query fails, the notice query is skipped and the
							// badge is left unchanged.
							Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
						}
					}
				});
			}
		}
		private void resetBadge() {
			// Called when the user leaves the more item. It hides the badge until a new message
			// arrives or the next resume query finds counts.
			mHasNotification = false;
			updateBadge(mHasNotification);
		}
		@Override
		public void onMessageReceive(HSPMessage message) {
			// The first incoming message turns the badge on; later messages change nothing while
			// the flag is already true.
			if(mHasNotification == false) {
				mHasNotification = true;
				updateBadge(mHasNotification);
			} 
		}
	};
}
