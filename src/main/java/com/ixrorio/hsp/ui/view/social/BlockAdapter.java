/*
 * Fills a list of profiles in which each row shows a round photo, a nickname, an online mark and a
 * button that blocks the member, and it filters the rows by nickname. getView binds one profile
 * from mFilterItemList into a recycled row whose views are held in a BlockViewHolder. Photos come
 * from mPhotoCacheData or are downloaded, except while mIsScroll is set. A block tap first asks
 * the server how many members are blocked, then blocks this member and records it in mBlockedMap,
 * so the button stays hidden when the row is bound again. NicknameFilter searches a snapshot of
 * mAllItemList, and publishResults puts the result into both mFilterItemList and the adapter's own
 * list.
 */
package com.ixrorio.hsp.ui.view.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.PhotoCacheData;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockAdapter extends ArrayAdapter<HSPProfile> {

    private static final String TAG = "HSP BlockAdapter";

    /**
     * Drawables keyed by member number as a string. Downloads in getView fill it and clearCache
     * empties it.
     */
    private PhotoCacheData mPhotoCacheData;

    /**
     * Layout resource id inflated for each new row view.
     */
    private int mLayout = 0;

    private LayoutInflater mInflater;

    /**
     * Member numbers blocked through this adapter. Only whether a key is present matters: a
     * present key hides that row's block button.
     */
    private Map<Long, Boolean> mBlockedMap;
    /**
     * Member number to current game number, held by reference from the caller. Anything the caller
     * adds later shows up on the next bind.
     */
    private Map<Long, Integer> mOnlineMap;

    /**
     * The list getView reads by position. It starts as the constructor's list and is replaced by
     * each filter result.
     */
    private List<HSPProfile> mFilterItemList;
    /**
     * The source the filter searches. It is volatile so that a filter run on the filter thread
     * sees a list that setAllItemList replaced from the UI thread.
     */
    private volatile List<HSPProfile> mAllItemList;
    private Filter mFilter;
    /**
     * While true, getView leaves the photo empty and starts no downloads.
     */
    private boolean mIsScroll = false;

    /**
     * itemList is both the ArrayAdapter's backing list and the first mFilterItemList. mAllItemList
     * is a separate copy, so later changes to itemList reach the filter only through
     * setAllItemList.
     */
    public BlockAdapter(Context context, int layout, List<HSPProfile> itemList, Map<Long, Integer> onlineMap) {
        super(context, layout, itemList);
        mLayout = layout;
        mFilterItemList = itemList;
        mAllItemList = new ArrayList<HSPProfile>(itemList);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBlockedMap = new HashMap<Long, Boolean>();
        mOnlineMap = onlineMap;
        mPhotoCacheData = new PhotoCacheData();
    }

    /**
     * Drops all cached photos, so rows bound afterwards download their photos again.
     */
    public void clearCache() {
        if (mPhotoCacheData != null) {
            mPhotoCacheData.clearCache();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockViewHolder blockViewHolder;
        // A row view's child views are looked up by tag only when the view is inflated; recycled
        // views reuse the holder.
        if (convertView == null) {
            // convertView가 없을 경우 Layout을 resources로 부터 익스펜드 함.
            convertView = mInflater.inflate(mLayout, parent, false);
            blockViewHolder = new BlockViewHolder();
            blockViewHolder.rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row");
            blockViewHolder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
            blockViewHolder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
            blockViewHolder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
            blockViewHolder.addBlockButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
            // The button's look and label are set once per inflated view. Each bind changes only
            // its visibility and click listener.
            blockViewHolder.addBlockButton.setBackgroundDrawable(ResourceUtil
                    .getDrawable("hsp_common_btn_delete"));
            blockViewHolder.addBlockButton.setText(ResourceUtil
                    .getString("hsp.social.button.addblocking"));
            TextView addedFriend = (TextView)convertView.findViewWithTag("hsp.social.list.row.added");
            addedFriend.setText(ResourceUtil.getString("hsp.social.list.blocked"));
            // The holder is stored on the row view so that a recycled convertView can skip the tag
            // lookups.
            convertView.setTag(blockViewHolder);
        } else {
            // convertView 가 있을 경우 Tag에 등록해 둔 Holder를 사용함.
            blockViewHolder = (BlockViewHolder)convertView.getTag();
        }

        // 클래스 포인터를 이용하여 객체 접근을 함. findViewById로 찾을 필요 없음!!
        blockViewHolder.userIcon.setImageDrawable(null);
        // The position indexes mFilterItemList, which must hold at least as many items as the
        // adapter's own list reports.
        final HSPProfile profile = mFilterItemList.get(position);
        if (profile != null) {
            final String hashImageKey = String.valueOf(profile.getMemberNo());

            final BlockViewHolder viewHolder = blockViewHolder;

            // The tag records which member the icon currently belongs to. The download callback
            // compares against it.
            viewHolder.userIcon.setTag(hashImageKey);

            // While the list scrolls, the icon stays empty. When scrolling stops, the view calls
            // notifyDataSetChanged, which binds the visible rows again and loads their photos.
            if (!mIsScroll) {
                Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
                if (drawableImage == null) {
                    Log.d(TAG,
                            "============================================================ profile Image Down!!");
                    // On a cache miss the download is asynchronous. The row may be recycled for
                    // another member before the callback runs.
                    profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {

                        @Override
                        public void onProfileImageDownload(Bitmap image, HSPResult ret) {
                            if (ret.isSuccess()) {
                                // Example: the row showed member 7 and was recycled for member 9
                                // before the download returned. The tag is now "9", so member 7's
                                // picture is neither drawn nor cached.
                                if (hashImageKey.equals(viewHolder.userIcon.getTag())) {
                                    Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                                    viewHolder.userIcon.setImageDrawable(drawableImage);
                                    mPhotoCacheData.addImageToCache(hashImageKey, drawableImage);
                                }
                                else {
                                    Log.d(TAG, "============ other Position!!");
                                }
                            }
                            else {
                                Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + ret);
                            }
                        }
                    });
                }
                else {
                    // 이미지가 있으면 이미지를 표시함.
                    viewHolder.userIcon.setImageDrawable(drawableImage);
                }
            }
            viewHolder.nickname.setText(profile.getNickname());
            // 온라인 마크 표시할것인가?
            boolean isOnline = false;
            // Example: with the map holding 7→3 and member 7 exposing online state, the on mark is
            // shown. A missing entry, a value of 0, or an unexposed state gives the off mark.
            Integer gameNo = mOnlineMap.get(profile.getMemberNo());
            if (gameNo != null && gameNo > 0 && profile.isOnlineExposed()) {
                isOnline = true;
            }
            if (isOnline) {
                viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
            }
            else {
                viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
            }

            // 행 클릭 시 사용자 프로필 화면을 띄움.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());
                    HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
                    uri.setParameter("memberNo",
                            Long.toString(profile.getMemberNo()));
                    HSPUiLauncher.getInstance().launch(uri);
                }
            });

            // 이미 차단된 친구인지 확인. -> 차단 되었다면, 버튼숨김.
            if (mBlockedMap.get(profile.getMemberNo()) != null) {
                viewHolder.addBlockButton.setVisibility(View.GONE);
            }
            else {
                viewHolder.addBlockButton.setVisibility(View.VISIBLE);
            }

            // addBlockButton 클릭 리스너
            viewHolder.addBlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 차단 최대갯수 체크 --> 500명 제한.
                    HSPSocial.queryBlockingMemberCount(new HSPSocial.HSPQueryBlockingMemberCountCB() {
                        @Override
                        public void onMemberCountReceive(int blockCount, HSPResult ret) {
                            if (ret.isSuccess()) {
                                // Example: with 499 already blocked, the block goes ahead; with
                                // 500 or more, only the alert is shown and nothing is blocked.
                                if (blockCount >= 500) {
                                    DialogManager.showAlertDialogWithOkButton(
                                            ResourceUtil
                                                    .getString("hsp.social.block.max.error.alert"),
                                            null);
                                }
                                else {
                                    List<Long> sNoList = new ArrayList<Long>();
                                    sNoList.add(profile.getMemberNo());
                                    Log.d(TAG, "친구 차단 !!!! Sno " + profile.getMemberNo());
                                    // The progress dialog opens before the block request and is
                                    // closed in the success branch.
                                    DialogManager.showProgressDialog();
                                    HSPSocial.blockMembers(sNoList, new HSPSocial.HSPBlockMembersCB() {
                                        @Override
                                        public void onMembersBlock(List<Long> memberNos,
                                                HSPResult result) {
                                            if (result.isSuccess()) {
                                                // v is the tapped button, so it is hidden at once.
                                                // The map entry keeps it hidden on later binds.
                                                v.setVisibility(View.GONE);
                                                mBlockedMap.put(profile.getMemberNo(), true);
                                                DialogManager.closeProgressDialog();
                                            }
                                            else {
                                                Log.w(TAG, "@@@@@> blockMembers fail ::"
                                                        + result);
                                                HSPResultUtil.showErrorAlertDialog(result);
                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                Log.w(TAG, "@@@@@> queryBlockingMemberCount fail ::" + ret);
                                HSPResultUtil.showErrorAlertDialog(ret);
                            }
                        }
                    });

                }
            });
        }
        return convertView;
    }

    /**
     * Only the filter source is replaced. The rows on screen change on the next filter run. A new
     * list is made, because the rows shown and a running filter may hold the old one.
     */
    public void setAllItemList(List<HSPProfile> allItemList) {
        mAllItemList = new ArrayList<HSPProfile>(allItemList);
    }

    /**
     * One filter instance is created the first time it is requested and reused for every later
     * search.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new NicknameFilter();
        }
        return mFilter;
    }

    /**
     * Called by the scroll listener with true during touch scrolls and flings, and with false at
     * rest.
     */
    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    public boolean isScroll() {
        return mIsScroll;
    }

    /**
     * Child views of one row, stored as the row view's tag.
     */
    private class BlockViewHolder {
        RelativeLayout rowLayout;
        ImageView userIcon;
        TextView nickname;
        ImageView onMark;
        Button addBlockButton;
    }

    /**
     * Case-insensitive substring match on nickname. An empty keyword gives the whole source list.
     */
    private class NicknameFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // The keyword is lowered once and each nickname is lowered before comparing. Example:
            // "ki" matches "Kim" and "Nikita".
            String keyword = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (keyword != null && keyword.toString().length() > 0) {
                ArrayList<HSPProfile> filtered = new ArrayList<HSPProfile>();
                ArrayList<HSPProfile> items = new ArrayList<HSPProfile>();

                // synchronized block is necessary for multi Thread
                synchronized (this) {
                    items.addAll(mAllItemList);
                }
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    HSPProfile profile = items.get(i);
                    if (profile.getNickname().toLowerCase().contains(keyword)) {
                        filtered.add(profile);
                    }
                }
                // This count is what BlockView's filter listener receives, and zero makes it
                // restore the full list.
                result.count = filtered.size();
                result.values = filtered;
            }
            else {
                // synchronized block is necessary for multi Thread
                synchronized (this) {
                    // The full list object itself is returned, so after publishResults
                    // mFilterItemList aliases mAllItemList until setAllItemList replaces it.
                    result.values = mAllItemList;
                    // The source list object itself is returned here, without a copy.
                    result.count = mAllItemList.size();
                }
            }

            Log.d(TAG, ">>>>>>>>>>>>>>>> 목록!! " + result.values + "::" + result.count);

            return result;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread after performFiltering. getView reads positions from this
            // list from now on.
            mFilterItemList = (ArrayList<HSPProfile>)results.values; // has
                                                                     // the
                                                                     // filtered
                                                                     // values
            BlockAdapter.this.notifyDataSetChanged();
            // clear and add rebuild the ArrayAdapter's own backing list, the constructor's
            // itemList, with the filter result. This keeps getCount equal to the size of
            // mFilterItemList.
            BlockAdapter.this.clear();
            int count = mFilterItemList.size();
            for (int i = 0; i < count; i++) {
                BlockAdapter.this.add(mFilterItemList.get(i));
            }
            BlockAdapter.this.notifyDataSetInvalidated();
        }
    }
}
