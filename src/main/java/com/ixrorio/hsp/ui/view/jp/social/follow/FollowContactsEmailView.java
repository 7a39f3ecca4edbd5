/*
 * Reuses FollowContactsView's contact screen but binds its list through
 * FollowContactsEmailAdapter, so rows show email addresses and invite by email.
 */
package com.ixrorio.hsp.ui.view.jp.social.follow;

import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.social.follow.FollowContactsView;
import com.ixrorio.hsp.util.Log;

/**
 * 電話帳マッチング後に表示されるアドレス帳リストを管理するクラス。<BR>
 */
public class FollowContactsEmailView extends FollowContactsView{
	
    private static final String TAG = "FollowContactsEmailView";

	public FollowContactsEmailView(HSPUiUri uri) {
		super(uri);
    	Log.d(TAG, "FollowEmailContactsView()");
	}

	/**
	 * ListView initアダプター設定<BR>
	 */
	protected void setAdapter() {
		int layout = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
		// The adapter keeps these same map objects, so it reads whatever mFriendMap and mOnlineMap
		// hold when rows are drawn.
		mAdapter = new FollowContactsEmailAdapter(ResourceUtil.getContext(), layout,mAddressList, mFriendMap, mOnlineMap);
	}
}
