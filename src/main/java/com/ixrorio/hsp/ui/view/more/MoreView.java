package com.ixrorio.hsp.ui.view.more;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of "more" menu entries. Which entries appear depends on the locale and, for global builds,
 * on whether push is enabled.
 */
public class MoreView extends ContentViewContainer {
    private static final String TAG = "MoreView";
    private static final String MORE_PROFILE_EDIT = "profileedit";
    private static final String MORE_ACCOUNT = "account";
    private static final String MORE_SETTING = "setting";
    private static final String MORE_SNS = "sns";
    private static final String MORE_MESSAGE = "message";
    private static final String MORE_NOTIFICATION = "notification";
    private static final String MORE_CUSTOMER = "customer";
    /**
     * Each array's order is the grid order. onItemClick maps a tapped index back through
     * mMoreItems, so mItemList must be built from the same array.
     */
    private static final String[] MORE_ITEMS_KR = {MORE_PROFILE_EDIT, MORE_ACCOUNT, MORE_SETTING, MORE_SNS, MORE_MESSAGE, MORE_NOTIFICATION, MORE_CUSTOMER};
    private static final String[] MORE_ITEMS_JP = {MORE_PROFILE_EDIT, MORE_ACCOUNT, MORE_SETTING, MORE_SNS, MORE_MESSAGE, MORE_CUSTOMER};
    private static final String[] MORE_ITEMS_GLOBAL = {MORE_PROFILE_EDIT, MORE_SETTING, MORE_SNS, MORE_MESSAGE, MORE_NOTIFICATION};
    private static final String[] MORE_ITEMS_GLOBAL_NOSETTING = {MORE_PROFILE_EDIT, MORE_SNS, MORE_MESSAGE, MORE_NOTIFICATION};

    private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_more");
    private final GridView mItemGridView = (GridView) mMainView.findViewWithTag("hsp.more.grid");
    private final String[] mMoreItems;
    private final List<MoreItemData> mItemList;

    private final MessageManager mMessageManager = new MessageManager();

    public MoreView(HSPUiUri uiUri) {
        super(uiUri);

        // The global check comes first, so a global build never uses the Japan or Korea lists.
        if(HSPLocaleUtil.isGlobal()){
            if ( HSPCore.getInstance().getConfiguration().isUsePush() )
                mMoreItems = MORE_ITEMS_GLOBAL;
            else
                mMoreItems = MORE_ITEMS_GLOBAL_NOSETTING;
        } else if (HSPLocaleUtil.isJapan()) {
            mMoreItems = MORE_ITEMS_JP;
        } else {
            mMoreItems = MORE_ITEMS_KR;
        }

        // Every badge starts at zero, which hides it until counts arrive.
        mItemList = new ArrayList<MoreItemData>();
        for (int idx = 0; idx < mMoreItems.length; idx++) {
            mItemList.add(new MoreItemData(mMoreItems[idx], 0));
        }

        // The padding for the current orientation is applied before the grid is first shown.
        onRotate(DeviceController.getOrientation());

        setView(mMainView);
        showView();
    }

    protected void onCreate() {
        super.onCreate();

        // The notice count is queried once per creation and only when online. A zero count leaves
        // the badge unchanged rather than clearing it.
        if (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
            HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {
                @Override
                public void onNewNoticeCountReceive(int unreadNoticeCount, HSPResult result) {
                    if (result.isSuccess()) {
                        if (unreadNoticeCount > 0) {
                            updateBadgeCount(MORE_NOTIFICATION, unreadNoticeCount);
                        }
                    } else {
                        Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
            // The message count is reloaded on every resume, but only when online.
            mMessageManager.loadMessageCount();
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        HSPMessage.removeMessageReceiveListener(mMessageManager);
    }

    @Override
    protected void onRotate(int orientation) {
        super.onRotate(orientation);

        // Values are in dip. Left and right padding are equal, and bottom padding is zero.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mItemGridView.setPadding(BitmapUtil.dipToPx(29.48f), BitmapUtil.dipToPx(18.09f), BitmapUtil.dipToPx(29.48f), 0);
        } else {
            mItemGridView.setPadding(BitmapUtil.dipToPx(54.94f), BitmapUtil.dipToPx(22.78f), BitmapUtil.dipToPx(54.94f), 0);
        }
    }

    private void showView() {
        mItemGridView.setAdapter(new MoreAdapter(mItemList));

        mItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                HSPUiUri uiUri = null;
                // The index is the position in mMoreItems. An id without a branch leaves uiUri
                // null, so it is logged instead of launched.
                if (mMoreItems[index].equals(MORE_PROFILE_EDIT)) {
                    uiUri = HSPUiFactory.getUiUri("profile.myprofile.detail");
                } else if (mMoreItems[index].equals(MORE_ACCOUNT)) {
                    uiUri = HSPUiFactory.getUiUri("settings.account");
                    uiUri.setParameter("_title", ResourceUtil.getString("hsp.more.item.account"));
                } else if (mMoreItems[index].equals(MORE_SETTING)) {
                    uiUri = HSPUiFactory.getUiUri("settings");
                    uiUri.setParameter("_title", ResourceUtil.getString("hsp.more.item.setting"));
                } else if (mMoreItems[index].equals(MORE_SNS)) {
                    uiUri = HSPUiFactory.getUiUri("settings.sns");
                    uiUri.setParameter("_title", ResourceUtil.getString("hsp.more.item.sns"));
                } else if (mMoreItems[index].equals(MORE_MESSAGE)) {
                    uiUri = HSPUiFactory.getUiUri("message.list");
                    // Opening the message list clears its badge first.
                    mMessageManager.resetMessageCount();
                } else if (mMoreItems[index].equals(MORE_NOTIFICATION)) {
                    uiUri = HSPUiFactory.getUiUri("supports.notice");
                    // The notice timestamp is saved when the notice screen is opened.
                    TimestampUtil.saveNoticeTimestamp();
                } else if (mMoreItems[index].equals(MORE_CUSTOMER)) {
                    uiUri = HSPUiFactory.getUiUri("supports.cscenter");
                }

                if ( uiUri == null ) {
                    Log.w(TAG, "@@@@@> 등록되지 않은 더보기 입니다.!!!");
                } else {
                    HSPUiLauncher.getInstance().launch(uiUri);
                }
            }
        });
    }

    /**
     * Only the message and notification entries take badges. Other ids, and ids absent from the
     * current set (such as notification in the Japan list), change nothing. The loop stops at the
     * first match and redraws the grid.
     */
    private void updateBadgeCount(final String moreItem, final int badgeCount) {
        Log.d(TAG, "updateGnbMessageCount(): " + badgeCount);
        if (mItemList != null) {
            int index=0;
            for(MoreItemData item : mItemList) {
                if ((moreItem.equals(MORE_MESSAGE) || moreItem.equals(MORE_NOTIFICATION)) && item.getId().equals(moreItem)) {
                    mItemList.get(index).setBadgeCount(badgeCount);
                    mItemGridView.invalidateViews();
                    return;
                }
                index++;
            }
        }
    }

    /**
     * Id is one of the MORE_* constants. The badge count is the only mutable part.
     */
    class MoreItemData {
        private int mBadgeCount;
        private String mId;

        public MoreItemData(String id, int badgeCount) {
            this.mId = id;
            this.mBadgeCount = badgeCount;
        }

        public String getId() {
            return mId;
        }

        public void setBadgeCount(int badgeCount) {
            mBadgeCount = badgeCount;
        }

        public int getBadgeCount() {
            return mBadgeCount;
        }
    }

    /**
     * 메시지 관리 클래스
     */
    private class MessageManager implements HSPMessage.HSPReceiveMessageListener {
        private int mMessageCount = 0;
        private final Object[] lock = new Object[0];

        /**
         * Runs from MoreView's field initializer, so the listener is registered as soon as the
         * view is built. Each received message raises the badge by one.
         */
        private MessageManager() {
            HSPMessage.addMessageReceiveListener(this);
        }

        private void loadMessageCount() {
            /*
             * 메시지 처리
             */
            HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {

                @Override
                public void onNewMessageCountReceive(int unreadMessageCount,
                                                     HSPResult result) {
                    if (result.isSuccess()) {
                        synchronized (lock) {
                            // The server count replaces the local count, so increments from
                            // onMessageReceive are overwritten on the next resume.
                            mMessageCount = unreadMessageCount;
                            updateBadgeCount(MORE_MESSAGE, mMessageCount);
                        }
                    } else {
                        Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
                    }
                }
            });
        }

        private void resetMessageCount() {
            mMessageCount = 0;
            updateBadgeCount(MORE_MESSAGE, mMessageCount);
        }

        @Override
        public void onMessageReceive(HSPMessage hspMessage) {
            mMessageCount++;
            updateBadgeCount(MORE_MESSAGE, mMessageCount);
        }
    }
}
