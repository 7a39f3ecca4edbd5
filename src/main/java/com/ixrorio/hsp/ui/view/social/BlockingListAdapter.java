/*
 * Binds each blocked member in a shared HSPProfile list to a row that shows a round photo, the
 * nickname, an on/off mark and an unblock button. The list and the online map come from
 * BlockingListView, which fills them; this adapter only reads the map, and it removes entries from
 * the list when an unblock succeeds, asking the view to show its empty layout once none remain.
 * Photos are looked up in a PhotoCacheData keyed by member number and downloaded only while the
 * scroll flag is false. The view sets that flag from its scroll listener and clears the cache when
 * it closes.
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
import java.util.List;
import java.util.Map;

public class BlockingListAdapter extends ArrayAdapter<HSPProfile> {
    
    private static final String TAG = "HSP BlockingListAdapter";

    /** Layout */
    private int mLayout = 0;

    /**
     * Taken from the context's system service once in the constructor and reused for every new
     * row.
     */
    private LayoutInflater mInflater;

    /** 차단 친구 List */
    private List<HSPProfile> mItemList;

    /** View Class */
    private BlockingListView mBlockingListView;

    /** Photo 복제 이미지 */
    private PhotoCacheData mPhotoCacheData;

    /** Scroll 여부 */
    private boolean mIsScroll = false;

    /** 접속 상태 List */
    private Map<Long, Integer> mOnlineMap;

    /**
     * itemList is the same list instance BlockingListView owns, so rows removed here also
     * disappear from the view's list; blockingListView is kept only so the adapter can switch the
     * screen to its empty layout.
     */
    public BlockingListAdapter(Context context, int layout, List<HSPProfile> itemList, BlockingListView blockingListView, Map<Long, Integer> onlineMap) {
        super(context, layout, itemList);

        mLayout = layout;

        mItemList = itemList;

        mBlockingListView = blockingListView;

        mOnlineMap = onlineMap;

        mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Each adapter gets its own cache, which lives until clearCache is called.
        mPhotoCacheData = new PhotoCacheData();
    }

    /**
     * Called from BlockingListView.onClose to release the cached round photos; the null check
     * guards a call made without a cache.
     */
    public void clearCache() {
        if(mPhotoCacheData != null) {
            mPhotoCacheData.clearCache();
        }
    }
    
    /**
     * Holds a row's child views, found by tag once at inflation and stored in the row's own tag,
     * so a recycled row skips the tag lookups.
     */
    private class BlockingViewHolder {
        RelativeLayout rowLayout;

        ImageView userIcon;

        TextView nickname;

        ImageView onMark;

        Button unBlockButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BlockingViewHolder holder;

        // A null convertView means the ListView has no row to recycle; inflating with attachToRoot
        // false leaves attaching the row to the ListView.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);

            /** 인터페이스 설정 */
            holder = new BlockingViewHolder();

            holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
            holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
            holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
            holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
            holder.unBlockButton = (Button) convertView.findViewWithTag("hsp.social.list.row.button");
            // The label is the same for every row, so it is set only once, when the row is
            // inflated.
            holder.unBlockButton.setText(ResourceUtil.getString("hsp.social.button.unblocking"));

            convertView.setTag(holder);
        }
        else {
            // Recycled row: reuse the holder stored at inflation instead of searching by tag
            // again.
            holder = (BlockingViewHolder) convertView.getTag();
        }

        /** 이전 image 초기화 */
        holder.userIcon.setImageDrawable(null);

        // A null entry leaves the row with only its photo cleared; none of its text, mark or
        // listeners are updated.
        final HSPProfile profile = mItemList.get(position);

        /** 데이터 정상적으로 확인 후 update 실시 */
        if (profile != null) {

            // The member number as a string is both the cache key and the photo view's tag, e.g.
            // member 1024 gives the key "1024".
            final String hashImageKey = String.valueOf(profile.getMemberNo());

            /** 이미지 관련 처리 */
            holder.userIcon.setTag(hashImageKey);

            // The unblock handler reads the member number back from the clicked button's tag
            // instead of from the profile.
            holder.unBlockButton.setTag(profile.getMemberNo());

            // While the list is being dragged or flung, neither the cache nor the network is used
            // and the icon stays empty. When scrolling stops the view calls notifyDataSetChanged,
            // and the visible rows are bound again with the flag false.
            if (!mIsScroll) {
                Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);

                // A final copy of the holder so the download callback can reach the row's views.
                final BlockingViewHolder rowHolder = holder;
                if (drawableImage == null) {  
                    Log.d(TAG, "============================================================ profile Image Down!!");
                    // The download finishes later, by which time this row may have been recycled
                    // for another member, so the result is checked against the icon's current tag
                    // before use.
                    profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                        @Override
                        public void onProfileImageDownload(Bitmap image, HSPResult result) {
                            if (result.isSuccess()) {

                                /** 다운로드한 프로파일이미지 단말에 적용. tag 값이 현재의 프로파일과 동일한지 체크하여 동일인 경우애만 적용. */
                                if (hashImageKey.equals(rowHolder.userIcon.getTag())) {
                                    // The rounded drawable is cached only when it is applied, so
                                    // the next bind of this member skips the download.
                                    Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                                    rowHolder.userIcon.setImageDrawable(drawableImage);

                                    mPhotoCacheData.addImageToCache(hashImageKey, drawableImage);
                                }
                                else {
                                    // The row now shows another member, so the image is dropped
                                    // and not cached.
                                    Log.d(TAG, "============ other Position!!");
                                }
                            }
                            else {
                                // On failure the icon stays empty and nothing is cached, so the
                                // next bind tries again.
                                Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
                            }
                        }
                    });
                }
                else{                                                
                    holder.userIcon.setImageDrawable(drawableImage);
                }
            }
            holder.nickname.setText(profile.getNickname());

            // A member shows as online only when the map holds a game number above zero and the
            // profile allows its online status to be shown. A member missing from the map, e.g.
            // when the game-number query failed, shows as off.
            boolean isOnline = false;
            Integer gameNo = mOnlineMap.get(profile.getMemberNo());
            if(gameNo != null && gameNo > 0 && profile.isOnlineExposed()) {
                isOnline = true;
            }
            if (isOnline) {
                holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
            } else {
                holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
            }

            /** 친구 list click -> 친구 profile 화면으로 전환 */
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());

                    // Opens the tapped member's profile screen, passing the member number as a
                    // decimal string.
                    HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
                    uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
                    HSPUiLauncher.getInstance().launch(uri);
                }
            });

            /** 친구 차단 해제 button click -> 차단해제 요청 */
            holder.unBlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A one-entry list, since the request is for this row's member only.
                    List<Long> memberNos = new ArrayList<Long>();
                    memberNos.add((Long) v.getTag());

                    Log.d(TAG, "친구 차단 해제!!!!! Sno " + v.getTag());
                    /** ProgressBar 띄우기 시작 */
                    DialogManager.showProgressDialog();

                    // The progress dialog opened above is closed in the success branch.
                    HSPSocial.unblockMembers(memberNos, new HSPSocial.HSPUnblockMembersCB() {
                        @Override
                        public void onMembersUnblock(HSPResult result) {
                            if (result.isSuccess()) {

                                Log.d(TAG, "친구 차단 해제 성공!!!!! ");

                                // Linear search for the unblocked member; only the first match is
                                // removed, and the loop stops there.
                                for (int i = 0; i < mItemList.size(); i++) {
                                    final HSPProfile profile = mItemList.get(i);
                                    if (profile.getMemberNo() == (Long) v.getTag()) {
                                        mItemList.remove(i);
                                        break;
                                    }
                                }

                                // When the last blocked member is removed, the view hides the list
                                // and shows its empty layout.
                                if (mItemList.size() == 0) {
                                    mBlockingListView.setEmptyView();
                                }

                                // Rebinds the rows so the removed member disappears from the list.
                                notifyDataSetChanged();

                                /** ProgressBar 띄우기 종료 */
                                DialogManager.closeProgressDialog();
                            }
                            else {
                            	// On failure the list is left unchanged and an error alert is
                            	// shown.
                            	Log.w(TAG, "@@@@@> unblockMembers fail ::" + result);
                            	HSPResultUtil.showErrorAlertDialog(result);
                            }
                        }
                    });

                }
            });
        }
        // The returned row is the new inflated one or the recycled convertView, now bound to this
        // position.
        return convertView;
    }

    /**
     * Set to true by the view during a touch scroll or fling and to false when the list is idle;
     * getView reads it to decide whether to load photos.
     */
    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    /**
     * Reports the current scroll flag.
     */
    public boolean isScroll() {
        return mIsScroll;
    }
}
