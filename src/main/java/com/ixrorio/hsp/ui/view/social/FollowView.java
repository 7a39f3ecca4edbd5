/*
 * Presents the add-friend menu. Each tagged entry in the layout launches a named UI URI through
 * HSPUiLauncher. The contacts entry first loads the user's own profile, then opens either the
 * contacts friend list or the agreement screen for using contacts. The constructor hides the
 * me2day entry outside Korea and the contacts entry for the global locale.
 */
package com.ixrorio.hsp.ui.view.social;

import android.view.View;
import android.widget.LinearLayout;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

public class FollowView extends ContentViewContainer {
    
    private static final String TAG = "HSP FollowView";

    /** View Class */
    private View mMainView;

    /** FollowView 생성자 */
    public FollowView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "FollowView 생성자 호출!!!");

        // The layout must be inflated and set before the constructor and setClickListener look up
        // entries by tag inside it.
        mMainView = (LinearLayout) ResourceUtil.getLayout("hsp_social_follow");
        setView(mMainView);
        
        //// 한국 locale이 아니면 me2day 버튼 숨김
        if ( !HSPLocaleUtil.isKorea() ) { 
        	// GONE also frees the entry's space in the layout, so the remaining entries close up.
        	mMainView.findViewWithTag("hsp.social.follow.sns.me2day").setVisibility(View.GONE);
        }
        
        //// Global locale이면 전화번호부 버튼 숨김
        if ( HSPLocaleUtil.isGlobal() ) {
        	mMainView.findViewWithTag("hsp.social.follow.contacts").setVisibility(View.GONE);
        }
        
        // Called after the visibility changes; hidden entries still get listeners, but a GONE view
        // cannot be tapped.
        setClickListener();
    }

    /**
     * Each entry opens its own screen URI. Only the contacts entry makes a request first.
     */
    private void setClickListener() {

        /** 별명으로 친구추가 클릭 */
        mMainView.findViewWithTag("hsp.social.follow.nickname").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "별명으로 친구 추가!!!");
                // Opens the screen for adding a friend by nickname.
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.nickname"));
            }
        });

        /** 나를 추가한 사람 클릭 */
        mMainView.findViewWithTag("hsp.social.follow.follower").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "나를 추가한 사람 추가!!!");
                // Opens the list of people who added this user.
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.followers"));
            }
        });

        /** 추천 친구  클릭 */
        mMainView.findViewWithTag("hsp.social.follow.recommend").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "추천 친구 추가하기");
                // Opens the recommended-friends list.
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.recommendlist"));
            }
        });
        
        /** 내주소록  클릭 */
        mMainView.findViewWithTag("hsp.social.follow.contacts").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "내주소록 친구 추가!!!");

                /** ProgressBar 띄우기 시작 */
                DialogManager.showProgressDialog();

                /** 주소록 사용 여부 확인 */
                HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
                    // Called once the user's own profile has loaded; the profile's address-book
                    // flag picks the next screen.
                    public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
                        // The progress dialog opened before the request is not closed in this
                        // callback.
                        if (result.isSuccess()) {

                            /** 주소록을 이미 사용하고 있을 경우 */
                            if (profile.useAddressBook()) {
                                /** 내 주소록 친구 추가 화면으로 전환 */
                                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.contacts"));
                            }
                            /** 주소록을 사용하고 있지 않을 경우 */
                            else {
                                /** 내 주소록 연동 화면으로 전환 */
                                HSPUiLauncher.getInstance().launch(
                                        HSPUiFactory.getUiUri("profile.myprofile.agreement.usecontacts"));
                            }
                        }
                        else {
                            // If the profile cannot be loaded, no screen opens and an error alert
                            // is shown.
                            Log.w(TAG, "@@@@@> loadMyProfile fail ::" + result);
                            HSPResultUtil.showErrorAlertDialog(result);
                        }
                    }
                });
            }
        });

        /** me2day  클릭 */
        mMainView.findViewWithTag("hsp.social.follow.sns.me2day").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "me2day 친구 추가!!!");
                // Opens the me2day friend screen; the entry can only be tapped under the Korean
                // locale.
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.sns.me2day"));
            }
        });
        
        /** twitter  클릭 */
        mMainView.findViewWithTag("hsp.social.follow.sns.twitter").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d(TAG, "twitter 팔로잉 추가!!!");
                // Opens the screen for following on Twitter.
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.sns.twitter"));
            }
        });
    }
}
