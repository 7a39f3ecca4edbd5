/*
 * Shows one member's detailed profile screen. The member comes from the URI's memberNo parameter,
 * or is the signed-in member if that parameter is missing. The constructor inflates the layout,
 * adjusts the rows that depend on locale and starts showView. showView chains three asynchronous
 * requests: current game numbers (kept in mOnlineMap), the basic profile, then the detailed
 * profile. showDetailedProfileData fills the text rows at once and starts further requests for the
 * photo, the current game's name, the address-book name and linked social account names, each
 * writing into its own tagged view when it returns.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.sns.HSPFacebook;
import com.ixrorio.hsp.sns.HSPMe2day;
import com.ixrorio.hsp.sns.HSPTwitter;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.GameDataUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileDetailView extends ContentViewContainer {
	private static final String TAG = "UserProfileDetailView";
	
	/**
	 * Root of the inflated layout; every row is later looked up in it by tag, so the tag strings
	 * used here must match the layout resource.
	 */
	private final ViewGroup mMainView;
	
	/**
	 * Member whose profile is shown, fixed in the constructor: the parsed memberNo parameter, or
	 * the signed-in member's number when the parameter is absent or not a valid long.
	 */
	private long mMemberNo;
	/**
	 * Maps member number to the game number that member is currently in. It is filled by the query
	 * in showView before the profile loads and read by showDetailedProfileData. It stays empty if
	 * that query fails or returns nothing, which makes the member show as offline.
	 */
	private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();
	
	public UserProfileDetailView(HSPUiUri uri) {
		super(uri);

		String memberNo = uri.getParameter("memberNo");
		if (memberNo == null) {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		}
		else {
			// A non-numeric value such as "abc" throws here; it is logged and the view falls back
			// to the signed-in member instead of failing.
			try {
				mMemberNo = Long.parseLong(memberNo);
			}
			catch (NumberFormatException ex) {
				Log.e(TAG, ex.toString(), ex);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}

		mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_profile_userprofile_detail");
		
		// 한국에서만 표시되고, 글로벌에선 숨겨야하는 항목들을 처리한다
		if (HSPLocaleUtil.isKorea())	{
			mMainView.findViewWithTag("hsp.profile.userprofile.detail.me2day").setVisibility(View.VISIBLE);
		}
		// Korea and global are tested separately, so a locale that is neither keeps the layout's
		// defaults for all four rows.
		if (HSPLocaleUtil.isGlobal())	{
			mMainView.findViewWithTag("hsp.profile.userprofile.detail.gender").setVisibility(View.GONE);
			mMainView.findViewWithTag("hsp.profile.userprofile.detail.age").setVisibility(View.GONE);
			mMainView.findViewWithTag("hsp.profile.userprofile.detail.addressname").setVisibility(View.GONE);
		}
		
		// The empty layout is attached before loading starts; every row is filled in later by the
		// callbacks.
		setView(mMainView);
		
		showView();
	}
	
	/**
	 * 프로필 정보를 로딩하고 화면에 표시한다
	 */
	private void showView() {
		DialogManager.showProgressDialog();
		
		// A one-element list because the profile calls take lists; the callbacks below therefore
		// read only index 0.
		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);
		HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
			@Override
			public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
				// A failed or empty game-number query is not fatal: the profile still loads and
				// the member simply appears offline.
				if (result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0) {                        
					mOnlineMap.putAll(gameNoMap);
				}
				
				// Loading the profile inside this callback guarantees mOnlineMap is already filled
				// when showDetailedProfileData reads it.
				HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
					@Override
					public void onProfilesLoad(final List<HSPProfile> profiles, HSPResult result) {
						if (result.isSuccess()) {
							// Only the first profile is used, matching the single member number
							// requested.
							profiles.get(0).loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
								@Override
								public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
									if (result.isSuccess()) {
										showDetailedProfileData(profiles.get(0), detailedProfile);
									}
									else {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						}
						else {
							HSPResultUtil.showErrorAlertDialog(result);
						}                                                                                                                
					}
				});
			}
		});
	}
	
	/**
	 * Text, gender, age and private rows are set synchronously. The photo, current game name,
	 * address-book name and social names are set by their callbacks, so those rows may change
	 * after this method returns.
	 */
	private void showDetailedProfileData(final HSPProfile profile, HSPDetailedProfile detailedProfile) {
		DialogManager.showProgressDialog();
		
		// The photo is fetched asynchronously; on failure or a null bitmap the image view keeps
		// its layout default and gets no click handler.
		profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
			@Override
			public void onProfileImageDownload(Bitmap image, HSPResult result) {
				DialogManager.closeProgressDialog();
				
				final ImageView myPhoto = (ImageView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.myphoto");
				
				if (result.isSuccess() && image != null) {
					Drawable drawableImage = BitmapUtil.getRoundPicture(image);
		            myPhoto.setImageDrawable(drawableImage);
		            myPhoto.setOnClickListener(new View.OnClickListener() {
		            	@Override
		            	public void onClick(View v) {
		            		HSPUiUri uri = HSPUiFactory.getUiUri("profile.imageview");
		            		// Passes the URL under the imageUrl key, the same key
		            		// UserProfileImageView reads its image address from.
		            		uri.setParameter("imageUrl", profile.getProfileImageURL(false));
		            		HSPUiLauncher.getInstance().launch(uri);
		            	}
		            });
				}
			}
		});

		TextView nickname = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.nickname.text"); 
		nickname.setText(profile.getNickname());
		
		TextView todayWords = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.todaywords.text");
		todayWords.setText(detailedProfile.getTodayWords());
		
		// Online needs all three: a map entry, a game number above 0, and isOnlineExposed true. A
		// missing entry, game number 0, or hidden status all fall through to the off text.
		boolean isOnline = false;
		Integer currentGameNo = mOnlineMap.get(profile.getMemberNo());
		if (currentGameNo != null && currentGameNo > 0 && profile.isOnlineExposed()) {
			isOnline = true;
		}
		
		if (isOnline) {
			DialogManager.showProgressDialog();
			// The connection row shows the name of the game the member is playing, looked up by
			// its number.
			GameDataUtil.getGame(currentGameNo, new GameDataUtil.GetGameCallback() {
				@Override
				public void onLoadGame(HSPGame game, HSPResult result) {
					DialogManager.closeProgressDialog();
					if (result.isSuccess()) {
						TextView connectState = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.connectstate.text");
						connectState.setText(game.getGameName());
					}
					else {
						HSPResultUtil.showErrorAlertDialog(result);
					}
				}
			});
		}
		else {
			TextView connectState = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.connectstate.text");
			connectState.setText(ResourceUtil.getString("hsp.view.connectstate.off"));
		}
		
		// These rows are filled only outside the global locale, matching the rows the constructor
		// hides there.
		if (!HSPLocaleUtil.isGlobal()) {
		    // 글로벌은 아래 정보를 표시하지 않기 때문에 처리되지 않아도 된다
            if (detailedProfile.isGenderExposed()) {
                // Male and female map to their own strings and any other value to the none string;
                // a hidden gender shows the private string instead.
                HSPDetailedProfile.HSPGender gender = detailedProfile.getGender();
                if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE) {
                    TextView genderText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
                    genderText.setText(ResourceUtil.getString("hsp.view.gender.male"));
                }
                else if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE) {
                    TextView genderText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
                    genderText.setText(ResourceUtil.getString("hsp.view.gender.female"));
                }
                else {
                    TextView genderText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
                    genderText.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.none"));
                }
            }
            else {
                TextView genderText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
                genderText.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.private"));
            }

            if (detailedProfile.isAgeExposed()) {
                int age = detailedProfile.getAge();
                // Age 0 or below is treated as unset and shows the none string; an age of 25 is
                // shown as "25".
                if (age <= 0) {
                    TextView ageText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.age.text");
                    ageText.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.none"));
                }
                else {
                    TextView ageText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.age.text");
                    ageText.setText(Integer.toString(age));
                }
            }
            else {
                TextView ageText = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.age.text");
                ageText.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.private"));
            }

            DialogManager.showProgressDialog();
            detailedProfile.loadNameInAddressBook(new HSPDetailedProfile.HSPLoadNameInAddressBookCB() {
                @Override
                public void onNameLoad(String name, HSPResult result) {
                    DialogManager.closeProgressDialog();
                    if (result.isSuccess()) {
                        // A successful lookup that returns a null name leaves the contact row
                        // unchanged.
                        if (name != null) {
                            TextView contactName = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.contactname.text");
                            contactName.setText(name);
                        }
                    }
                    else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                }
            });
		}

		// Each social row below is touched only when the member has a non-empty ID for that
		// service; otherwise the row keeps its layout contents.
		if (HSPLocaleUtil.isKorea())	{
			// Me2day
			final String me2dayId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			if (me2dayId != null && me2dayId.length() > 0) {
				if (detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY)) {
					HSPMe2day.requestUserName(me2dayId, new HSPMe2day.HSPMe2dayRequestUserNameCB() {
						@Override
						public void onUserNameReceive(String name, HSPResult result) {
							// On a failed lookup or null name the raw ID is shown instead, so an
							// exposed account still displays something; the Twitter and Facebook
							// callbacks below follow the same rule.
							if (!result.isSuccess() || name == null)	{
								name = me2dayId;
								Log.d(TAG, "get user Me2day nickname fail :: " + result);
							}
							
							TextView me2day = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.me2day.text");
							me2day.setText(name);
						}
					});
				}
				else	{
					TextView me2day = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.me2day.text");
					me2day.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.private"));
				}
			}
		}
		
		// Twitter
		final String twitterId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		if (twitterId != null && twitterId.length() > 0) {
			if (detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER)) {
				HSPTwitter.requestUserName(twitterId, new HSPTwitter.HSPTwitterRequestUserNameCB() {
					@Override
					public void onUserNameReceive(String name, HSPResult result) {
						if (!result.isSuccess() || name == null)	{
							name = twitterId;
							Log.d(TAG, "get user Twiter screenName fail :: " + result);
						}
						
						TextView twitter = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.twitter.text");
						twitter.setText(name);
					}
				});
			}
			else	{
				TextView twitter = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.twitter.text");
				twitter.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.private"));
			}
		}
		
		// Facebook
		final String facebookId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK);
		if (facebookId != null && facebookId.length() > 0) {
			if (detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK)) {
				HSPFacebook.requestUserName(facebookId, new HSPFacebook.HSPFacebookRequestUserNameCB() {
					@Override
					public void onUserNameReceive(String name, HSPResult result) {
						if (!result.isSuccess() || name == null)	{
							name = facebookId;
							Log.d(TAG, "get user facebook screenName fail :: " + result);
						}
						
						TextView facebook = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.facebook.text");
						facebook.setText(name);
					}
				});
			}
			else	{
				TextView facebook = (TextView)mMainView.findViewWithTag("hsp.profile.userprofile.detail.facebook.text");
				facebook.setText(ResourceUtil.getString("hsp.profile.userprofile.detail.private"));
			}
		}

		// Ends the synchronous part; the photo, game-name and address-book callbacks each call
		// closeProgressDialog themselves when they return.
		DialogManager.closeProgressDialog();
	}
	

}
