/*
 * Displays the current member's blocking list as one screen. The constructor inflates the layout,
 * attaches a footer button and a BlockingListAdapter to the ListView, and gives the adapter this
 * view's profile list and online map. onCreate then fills those two collections through three
 * chained callbacks: it fetches the blocked member numbers, then their current game numbers, then
 * their profiles. Either the list or the empty layout is shown. The adapter calls setEmptyView
 * after the last member is unblocked, and the scroll listener pauses photo loading in the adapter
 * while the list moves.
 */
package com.ixrorio.hsp.ui.view.social;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockingListView extends ContentViewContainer {
    
    private static final String TAG = "HSP BlockingListView";

    /** View Class */
    private View mMainView;

    /**
     * The ListView found by tag in the main layout; it shows the blocked members followed by a
     * footer button.
     */
    private ListView mBlockinglistView;

    /**
     * Built in the constructor and kept so scroll events, onClose and the load callbacks can reach
     * it.
     */
    private BlockingListAdapter mAdapter;

    /** 차단 친구 list */
    private List<HSPProfile> mProfileList;

    /**
     * Shown in place of the list when there are no blocked members; it carries its own copy of the
     * footer button.
     */
    private RelativeLayout mBlockingEmptyView;

    /** Online List */
    private Map<Long, Integer> mOnlineMap;
    
    /** BlackListView 생성자 */
    public BlockingListView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "BlackListView 생성자 호출!!!");

        // Both collections are created before the adapter because the adapter keeps these same
        // instances. onCreate fills them in place and never replaces them, so the adapter always
        // sees the loaded data.
        mProfileList = new ArrayList<HSPProfile>();
        mOnlineMap = new HashMap<Long, Integer>();

        mMainView = (LinearLayout) ResourceUtil.getLayout("hsp_social_blockinglist");
        setView(mMainView);

        /** Adapter를 생성하여 Layout을 연결 */
        int layoutId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
        // Passing this lets the adapter call setEmptyView when its list runs out.
        mAdapter = new BlockingListAdapter(ResourceUtil.getContext(), layoutId, mProfileList, this, mOnlineMap);
        mBlockinglistView = (ListView) mMainView.findViewWithTag("hsp.social.blockinglist.list");
        // The footer is added before setAdapter, which older Android ListView versions require.
        mBlockinglistView.addFooterView(ResourceUtil.getLayout("hsp_social_list_footer_button", mBlockinglistView, false));
        mBlockinglistView.setAdapter(mAdapter);
        mBlockinglistView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));

        // The empty layout and the list footer both contain a view tagged
        // "hsp.social.list.footer.button", so each is looked up inside its own parent and both get
        // the same label.
        mBlockingEmptyView = (RelativeLayout) mMainView.findViewWithTag("hsp.social.blockinglist.empty");

        ((TextView) mBlockingEmptyView.findViewWithTag("hsp.social.list.footer.button")).setText(
                ResourceUtil.getString("hsp.social.list.footer.blockinglist.button"));
        ((TextView) mBlockinglistView.findViewWithTag("hsp.social.list.footer.button")).setText(
                ResourceUtil.getString("hsp.social.list.footer.blockinglist.button"));

        // Listeners are set only after both footer buttons and the empty layout have been found.
        setClickListener();
    }

    @Override
    protected void onCreate() {

        /** ProgressBar 띄우기 시작 */
        DialogManager.showProgressDialog();

        // The progress dialog opened above is closed on both success paths: when the list is empty
        // and after the profiles have loaded.
        HSPSocial.queryBlockingMembers(0, 500, new HSPSocial.HSPQueryBlockingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                Log.d(TAG, "Blocking Member No : " + memberNos);

                if (result.isSuccess()) {

                    /** 리스트 유무 체크 */
                    if (memberNos.size() == 0) {
                        mBlockinglistView.setVisibility(View.GONE);
                        mBlockingEmptyView.setVisibility(View.VISIBLE);

                        /** ProgressBar 띄우기 종료 */
                        DialogManager.closeProgressDialog();
                    }
                    else {

                        /** 캐릭터 접속 상태를 HSP으로부터 받아옴 */
                        HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
                                /** 접속 상태 정보 획득 실패는 무시하고 프로필을 불러온다 */
                                if (result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0) {
                                    mOnlineMap.putAll(gameNoMap);
                                }

                                // The same memberNos list from the first callback is passed on, so
                                // profiles are requested for exactly the blocked members.
                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                    @Override
                                    public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                                        if (result.isSuccess()) {
                                            // Profiles are appended to whatever the shared list
                                            // already holds, and then the adapter is told to
                                            // rebind.
                                            mProfileList.addAll(profiles);

                                            mAdapter.notifyDataSetChanged();

                                            Log.d(TAG, "Friend List loadProfiles !!! ");

                                            mBlockinglistView.setVisibility(View.VISIBLE);
                                            mBlockingEmptyView.setVisibility(View.GONE);

                                            /** ProgressBar 띄우기 종료 */
                                            DialogManager.closeProgressDialog();
                                        }
                                        else {
                                            // A failed profile load leaves the list empty and
                                            // shows an error alert.
                                            Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                                            HSPResultUtil.showErrorAlertDialog(result);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                else {
                    // A failed blocking query shows an error alert and leaves the list unchanged.
                    Log.w(TAG, "@@@@@> queryBlockingMembers fail ::" + result);
                    
                    HSPResultUtil.showErrorAlertDialog(result);
                }

            }
        });
    }
    
    @Override
    protected void onClose() {
    	// The superclass close runs first, then the adapter's cached photos are released.
    	super.onClose();

        if (mAdapter != null) {
            mAdapter.clearCache();
        }
    }
    
    @Override
    protected void onTopBarPressed() {
        // Pressing the top bar scrolls the list back to its first row.
        mBlockinglistView.setSelection(0);
    }
    
    /**
     * Both footer buttons open the "social.block" screen, one when the list is empty and one below
     * a non-empty list. The scroll listener switches photo loading in the adapter on and off.
     */
    private void setClickListener() {
        
        mBlockingEmptyView.findViewWithTag("hsp.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Empty 차단목록!!!");

                /** 차단유저 추가 화면으로 전환 */
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.block"));
            }
        });
        mBlockinglistView.findViewWithTag("hsp.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "MyList 차단목록!!!");

                /** 차단유저 추가 화면으로 전환 */
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.block"));
            }
        });

        /** 리스트 scroll slide event */
        mBlockinglistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging both stop photo loading. Only the idle state turns
                // it back on and rebinds the visible rows, so their photos are looked up or
                // downloaded then.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mAdapter.setIsScroll(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mAdapter.setIsScroll(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    /** Scroll 이 종료 -> 이미지 로딩 재개 */
                    mAdapter.setIsScroll(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // Not needed here: only changes in scroll state matter, not each scroll position.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }
    
    /**
     * Called by the adapter after the last blocked member is unblocked; it swaps the list for the
     * empty layout.
     */
    protected void setEmptyView() {
        mBlockinglistView.setVisibility(View.GONE);
        mBlockingEmptyView.setVisibility(View.VISIBLE);
    }
}
