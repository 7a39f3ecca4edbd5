/*
 * Shows the members the user follows in a searchable list where each member can be blocked, with
 * BlockAdapter drawing the rows. onCreate starts loadFollowing, which chains three server calls:
 * following member numbers, then their current game numbers, then their profiles. setFollowingList
 * then hands the profiles to the adapter or shows the empty view. The search field's Enter or Done
 * key and the search button both lead to submitSearch, which checks the keyword length and runs
 * the adapter's nickname filter. A scroll listener switches photo loading off during scrolls and
 * back on at rest, and onClose frees the adapter's photo cache.
 */
package com.ixrorio.hsp.ui.view.social;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockView extends ContentViewContainer {

    private static final String TAG = "HSP BlockView";

    private View mMainView;

    /**
     * The same map object is given to the adapter. loadFollowing fills it later, and the adapter
     * reads it on each bind.
     */
    private Map<Long, Integer> mOnlineMap;

    /**
     * The adapter's backing list, which is also its first mFilterItemList. It is filled in
     * setFollowingList.
     */
    private List<HSPProfile> mProfileList;

    private BlockAdapter mAdapter;

    private ListView mListView;
    private LinearLayout mEmptyView;

    private EditText mListSearchEditText;
    private Button mListSearchButton;

    public BlockView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "BlockView 생성자 호출!!!");

        mProfileList = new ArrayList<HSPProfile>();

        mOnlineMap = new HashMap<Long, Integer>();

        mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_social_list_layout");
        setView(mMainView);

        int layoutId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
        mAdapter = new BlockAdapter(ResourceUtil.getContext(), layoutId, mProfileList, mOnlineMap);
        mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");

        // The search bar is inflated against the list for its layout params but is not attached.
        // It is then added as a header, so list position 0 is the search bar.
        RelativeLayout listFilterLayout = (RelativeLayout)ResourceUtil.getLayout(
                "hsp_social_list_search", mListView, false);
        mListView.addHeaderView(listFilterLayout);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
        mListView.setTextFilterEnabled(true);

        // The search widgets are found through the list because the header now belongs to it.
        mListSearchEditText = (EditText)mListView.findViewWithTag("hsp.social.list.search.text");
        mListSearchEditText.setHint(ResourceUtil.getString("hsp.social.block.search.hint"));
        mListSearchButton = (Button)mListView.findViewWithTag("hsp.social.list.search.button");

        // 데이터 없을 경우 표시할 화면.
        mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
        TextView textView = (TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata");
        textView.setText(ResourceUtil.getString("hsp.social.block.nodata"));

        setClickListener();

        // Setting the text after the watcher is attached runs onTextChanged once with empty text,
        // so the search button starts disabled.
        mListSearchEditText.setText("");
    }

    @Override
    protected void onCreate() {
        // Loading starts when the container creates the view, not in the constructor.
        loadFollowing();
    }

    @Override
    protected void onClose() {
        super.onClose();

        if (mAdapter != null) {
            // Frees the cached profile photos once the view closes.
            mAdapter.clearCache();
        }
    }

    private void setClickListener() {
        mListSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher checks the whole field rather than the changed span. An empty field
                // gives a disabled button with the disabled colours, and any text enables it.
                if (mListSearchEditText.getText().length() == 0) {
                    mListSearchButton.setEnabled(false);

                    // set button Color
                    mListSearchButton.setTextColor(ResourceUtil
                            .getColor("hsp.common.searchbutton.text.disable"));
                    mListSearchButton.setBackgroundDrawable(ResourceUtil
                            .getDrawable("hsp_common_btn_search_disable"));
                }
                else {
                    mListSearchButton.setEnabled(true);
                    // set button Color
                    mListSearchButton.setTextColor(ResourceUtil
                            .getColor("hsp.common.searchbutton.text"));
                    mListSearchButton.setBackgroundDrawable(ResourceUtil
                            .getDrawable("hsp_common_btn_search"));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done comes as an action id with a possibly null event, so the event is checked
                // for null before its key code is read. Returning false leaves default editor
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitSearch();
                }
                return false;
            }
        });

        mListSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitSearch();
            }
        });

        // plain list view scroll listener
        // 빠른 스크롤시 이미지 표시를 끔.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // At rest, scroll mode is cleared and the data is marked changed, so visible rows
                // bind again and load photos. During touch scrolls and flings, rows bound while
                // moving skip downloads.
                switch (scrollState) {
                // The view is not scrolling. Note navigating the list using
                // the trackball counts as being in the idle scroll state.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mAdapter.setIsScroll(false);
                        mAdapter.notifyDataSetChanged();

                        break;

                    // The user is scrolling using touch, and their finger is
                    // still on the screen
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setIsScroll(true);
                        break;

                    // The user had previously been scrolling using touch and
                    // had performed a fling. The animation is now coasting to
                    // a stop.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mAdapter.setIsScroll(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    private void submitSearch() {
        String searchString = mListSearchEditText.getText().toString();
        Log.d(TAG, "Search Name : " + searchString);

        // The limit is in the units of StringUtil.getTextByteLength. Example: 0 gives the
        // empty-keyword alert, 51 gives the too-long alert, and 1 to 50 runs the filter.
        int inputTextLength = StringUtil.getTextByteLength(searchString);
        if (inputTextLength == 0) {
            DialogManager.showAlertDialogWithOkButton(ResourceUtil
                    .getString("hsp.view.search.empty.keyword.message"), null);
        }
        else if (inputTextLength > 50) {
            // Error Message
            DialogManager.showAlertDialogWithOkButton(ResourceUtil
                    .getString("hsp.social.alert.longkeyword.message"), null);
        }
        else {
            // Filtering is asynchronous. The listener gets the match count after the results are
            // published.
            mAdapter.getFilter().filter(searchString, new Filter.FilterListener() {
                public void onFilterComplete(int count) {
                    Log.d(TAG, "adapter.getCount() : " + count);
                    // With no match, filtering with an empty string brings the full list back
                    // before the not-found alert. The keyboard is hidden in every case.
                    if (count == 0) {
                        mAdapter.getFilter().filter("");
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil
                                .getString("hsp.view.search.notfound.message"), null);
                    }
                    DeviceController.hideKeyboard();
                }
            });
        }
        // The keyword is selected in every branch, so the next typing replaces it.
        mListSearchEditText.selectAll();
    }

    private void loadFollowing() {
        DialogManager.showProgressDialog();
        // Three calls are nested: following member numbers, their game numbers, then their
        // profiles. Each later call starts only inside the previous one's callback.
        HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                Log.d(TAG, "Following Member No : " + memberNos);
                if (result.isSuccess()) {
                    // With no followed members, the empty view is shown and no further calls are
                    // made.
                    if (memberNos.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        DialogManager.closeProgressDialog();
                    }
                    else {
                        HSPProfile
                                .queryCurrentGameNos(
                                        memberNos,
                                        new com.ixrorio.hsp.HSPProfile.HSPQueryCurrentGameNosCB() {
                                            @Override
                                            public void onCurrentGameNosReceive(
                                                    Map<Long, Integer> gameNoMap, HSPResult result) {
                                                // The online map is filled only on success with a
                                                // non-empty result. Profiles load either way, so if
                                                // this query fails, all rows show as offline.
                                                if (result.isSuccess()
                                                        && gameNoMap != null
                                                        && gameNoMap.size() > 0) {
                                                    mOnlineMap.putAll(gameNoMap);
                                                }

                                                HSPProfile.loadProfiles(memberNos,
                                                        new HSPProfile.HSPLoadProfilesCB() {
                                                            @Override
                                                            public void onProfilesLoad(
                                                                    List<HSPProfile> profileList,
                                                                    HSPResult result) {
                                                                // On success the progress dialog closes before the
                                                                // list is shown.
                                                                if (result.isSuccess()) {
                                                                    DialogManager
                                                                            .closeProgressDialog();
                                                                    setFollowingList(profileList);
                                                                }
                                                                else {
                                                                    Log.w(TAG,
                                                                            "@@@@@> loadProfiles fail ::"
                                                                                    + result);
                                                                    HSPResultUtil
                                                                            .showErrorAlertDialog(result);
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                    }
                }
                else {
                    Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }

    private void setFollowingList(List<HSPProfile> profileList) {
        // An empty profile list shows the empty view instead of the list.
        if (profileList.size() > 0) {
            // mProfileList is the adapter's backing list and its first mFilterItemList, so this
            // fills the rows directly. setAllItemList gives the filter its own copy to search.
            mProfileList.addAll(profileList);
            mAdapter.setAllItemList(profileList);
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            // Position 0 is the search header, so 1 scrolls to the first profile row.
            mListView.setSelection(1);
            mEmptyView.setVisibility(View.GONE);
        }
        else {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
