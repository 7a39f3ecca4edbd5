package com.ixrorio.hsp.ui.view.social;

import android.content.Context;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.ui.view.social.follow.FollowAddAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists recommended members, each with a follow button. A member followed from here shows as
 * added instead of the button.
 */
public class FollowingRecommendListAdapter extends FollowAddAdapter {

	public FollowingRecommendListAdapter(Context context, int layout, List<HSPProfile> itemList,
			Map<Long, Integer> onlineMap) {
		super(context, layout, itemList, new ArrayList<HSPProfile>(), onlineMap);
	}
}
