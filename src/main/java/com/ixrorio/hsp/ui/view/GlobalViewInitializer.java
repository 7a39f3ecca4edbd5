/*
 * Maps dotted screen addresses to view class names by calling HSPUiFactory.registerUiUri once per
 * address, so that later lookups through the factory can turn an address into the view class to
 * build. The single static method has to run before any screen is looked up by address, and it
 * does not use its Context argument. Several addresses share one view class, and some
 * registrations pass a third key=value string that is stored with that address only.
 */
package com.ixrorio.hsp.ui.view;

import android.content.Context;

import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.view.achievement.AchievementView;
import com.ixrorio.hsp.ui.view.achievement.vs.AchievementCompareView;
import com.ixrorio.hsp.ui.view.more.MoreView;
import com.ixrorio.hsp.ui.view.profile.MyProfileAccountInfoResetView;
import com.ixrorio.hsp.ui.view.profile.MyProfileAccountInfoView;
import com.ixrorio.hsp.ui.view.profile.MyProfileAccountView;
import com.ixrorio.hsp.ui.view.profile.MyProfileAgreementUseContactsView;
import com.ixrorio.hsp.ui.view.profile.MyProfileDetailView;
import com.ixrorio.hsp.ui.view.profile.MyProfileRecommendThisGameView;
import com.ixrorio.hsp.ui.view.profile.MyProfileSettingPhoneNumberView;
import com.ixrorio.hsp.ui.view.profile.MyProfileSettingPrivacyView;
import com.ixrorio.hsp.ui.view.profile.MyProfileSettingView;
import com.ixrorio.hsp.ui.view.profile.MyProfileSmsCertificationView;
import com.ixrorio.hsp.ui.view.profile.MyProfileSnsView;
import com.ixrorio.hsp.ui.view.profile.MyProfileView;
import com.ixrorio.hsp.ui.view.profile.RecentPlayedGameListView;
import com.ixrorio.hsp.ui.view.profile.UserProfileDetailView;
import com.ixrorio.hsp.ui.view.profile.UserProfileImageView;
import com.ixrorio.hsp.ui.view.profile.UserProfileView;
import com.ixrorio.hsp.ui.view.profile.VsSelectFriendView;
import com.ixrorio.hsp.ui.view.ranking.RankingDetailView;
import com.ixrorio.hsp.ui.view.ranking.RankingListView;
import com.ixrorio.hsp.ui.view.ranking.RankingVsView;
import com.ixrorio.hsp.ui.view.social.BlockView;
import com.ixrorio.hsp.ui.view.social.BlockingListView;
import com.ixrorio.hsp.ui.view.social.FollowView;
import com.ixrorio.hsp.ui.view.social.FollowingListView;
import com.ixrorio.hsp.ui.view.social.follow.FollowContactsView;
import com.ixrorio.hsp.ui.view.social.follow.FollowFollowersView;
import com.ixrorio.hsp.ui.view.social.follow.FollowNicknameView;
import com.ixrorio.hsp.ui.view.social.follow.sns.FollowSnsMe2dayView;
import com.ixrorio.hsp.ui.view.social.follow.sns.FollowSnsTwitterView;

/**
 * 글로벌 view 의 초기화를 수행한다.
 * - 화면 주소
 * - 네비게이션 바
 * 
 */
public final class GlobalViewInitializer {
	/**
	 * Global view 초기화를 수행한다.
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public static void initialize(Context context) {
		// NavigationBar
		HSPUiFactory.registerUiUri("gnb", GnbView.class.getName());
		// MyProfile
		HSPUiFactory.registerUiUri("profile.myprofile", MyProfileView.class.getName());
		// The first dotted segment of each address matters beyond lookup: GnbView.setGnbItem picks
		// the highlighted tab from prefixes such as profile, ranking, achievement, social and
		// more.
		HSPUiFactory.registerUiUri("profile.myprofile.detail", MyProfileDetailView.class.getName());
		// The nickname and todaywords addresses both resolve to MyProfileSettingView, so a change
		// to that class affects both screens.
		HSPUiFactory.registerUiUri("profile.myprofile.setting.nickname", MyProfileSettingView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.todaywords", MyProfileSettingView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.phonenumber", MyProfileSettingPhoneNumberView.class
				.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.privacy", MyProfileSettingPrivacyView.class.getName());
		// "settings" is a second address for the privacy view, and "settings.account.mapping" and
		// "settings.account.reset" below alias the accountinfo views in the same way. None of
		// these starts with a prefix GnbView knows, so opening one clears the tab highlight and
		// selects no tab.
		HSPUiFactory.registerUiUri("settings", MyProfileSettingPrivacyView.class.getName());
		HSPUiFactory.registerUiUri("settings.account", MyProfileAccountView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.accountinfo", MyProfileAccountInfoView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.accountinfo.reset", MyProfileAccountInfoResetView.class
				.getName());
		HSPUiFactory.registerUiUri("settings.account.mapping", MyProfileAccountInfoView.class.getName());
		HSPUiFactory.registerUiUri("settings.account.reset", MyProfileAccountInfoResetView.class.getName());
		HSPUiFactory.registerUiUri("settings.sns", MyProfileSnsView.class.getName());
		// Only this address carries the "_gnbShow=false" parameter; the other profile image routes
		// get no such string.
		HSPUiFactory.registerUiUri("profile.imageview", UserProfileImageView.class.getName(), "_gnbShow=false");
		HSPUiFactory.registerUiUri("profile.myprofile.smscertification", MyProfileSmsCertificationView.class
				.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.agreement.usecontacts", MyProfileAgreementUseContactsView.class
				.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.recommendthisgame", MyProfileRecommendThisGameView.class
				.getName());
		// This address starts with "profile", so GnbView highlights the profile tab for it even
		// though it is a game list.
		HSPUiFactory.registerUiUri("profile.recentplayedgamelist", RecentPlayedGameListView.class.getName());
		// UserProfile
		HSPUiFactory.registerUiUri("profile.userprofile", UserProfileView.class.getName());
		HSPUiFactory.registerUiUri("profile.userprofile.detail", UserProfileDetailView.class.getName());
		// Achievement
		HSPUiFactory.registerUiUri("achievement.list", AchievementView.class.getName());
		HSPUiFactory.registerUiUri("achievement.vs", AchievementCompareView.class.getName());
		// VsSelectFriendView is registered here and again under "ranking.vs.select", each time
		// with "_history=false", so one friend picker serves both comparison flows.
		HSPUiFactory.registerUiUri("achievement.vs.select", VsSelectFriendView.class.getName(), "_history=false");
		
		// Ranking
		HSPUiFactory.registerUiUri("ranking.list", RankingListView.class.getName());
		HSPUiFactory.registerUiUri("ranking.detail", RankingDetailView.class.getName());
		HSPUiFactory.registerUiUri("ranking.vs", RankingVsView.class.getName());
		HSPUiFactory.registerUiUri("ranking.vs.select", VsSelectFriendView.class.getName(), "_history=false");
		
		// Social
		HSPUiFactory.registerUiUri("social.followinglist", FollowingListView.class.getName());
		// The recommend list reuses FollowingListView and differs from "social.followinglist" only
		// by the "socialListType=recommendList" parameter registered with it.
		HSPUiFactory.registerUiUri("social.recommendlist", FollowingListView.class.getName(),
				"socialListType=recommendList");
		HSPUiFactory.registerUiUri("social.blockinglist", BlockingListView.class.getName());
		HSPUiFactory.registerUiUri("social.follow", FollowView.class.getName());
		HSPUiFactory.registerUiUri("social.block", BlockView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.contacts", FollowContactsView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.followers", FollowFollowersView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.sns.me2day", FollowSnsMe2dayView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.sns.twitter", FollowSnsTwitterView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.nickname", FollowNicknameView.class.getName());
		// More
		HSPUiFactory.registerUiUri("more", MoreView.class.getName());
	}
}
