/*
 * Builds the screen where the user views and edits their own profile. The constructor inflates the
 * layout and hides the phone, gender and age rows when HSPLocaleUtil.isGlobal() is true. It then
 * starts showView, which loads the user's profile and then its detailed profile, and fills every
 * row through showMyDetailedProfileData only when both loads succeed. Each row's click listener
 * launches another screen by URI, shows a punishment alert, or shows a notice that the value is
 * not set. The profile image is downloaded separately, and its pick/delete menu is rebuilt after a
 * delete so it matches whether an image exists.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.ExternalDeviceInfoUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

import java.util.Date;

public class MyProfileDetailView extends ContentViewContainer {
    
    /**
     * Root of the layout from getViewLayout; every row below is found in it by tag, so the layout
     * must carry all the tags used in this class.
     */
    protected final ViewGroup mMainView;
    protected final ImageView mMyProfileImageView;
    protected final TextView mMyProfileImageCaptionView;
    
    /**
     * Display strings for age and gender; they are set only when the detailed profile has a value
     * and stay null otherwise.
     */
    protected String mAge = null;
    protected String mGender = null;

    /**
     * Order matters here: mMainView and the two photo views must be assigned before showView runs,
     * because its asynchronous callbacks write into them.
     */
    public MyProfileDetailView(HSPUiUri uri) {
        super(uri);

        mMainView = getViewLayout();
        mMyProfileImageView = (ImageView)mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto");
        mMyProfileImageCaptionView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto.caption");

        // In the global locale these rows are only hidden, not skipped; showMyDetailedProfileData
        // still fills them and attaches listeners to them.
        if (HSPLocaleUtil.isGlobal()) {
            View phoneNumberLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber");
            phoneNumberLayout.setVisibility(View.GONE);
            View genderLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.gender");
            genderLayout.setVisibility(View.GONE);
            View ageLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.age");
            ageLayout.setVisibility(View.GONE);
        }

        // The layout is installed before loading starts, so the progress dialog shows over the
        // empty rows rather than over nothing.
        setView(mMainView);

        showView();
    }
     
    /**
     * Overridable hook; a subclass can supply a different layout, but it must keep the same view
     * tags.
     */
    protected ViewGroup getViewLayout() {
        return (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_detail");
    }

    /**
     * The two loads are chained: the detailed profile is requested only from inside the first
     * callback. A failure at either step shows the error dialog for that result, and no row gets
     * filled.
     */
    protected void showView() {
        DialogManager.showProgressDialog();
        
        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(final HSPMyProfile profile, HSPResult result) {
                if (result.isSuccess()) {
                    profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
                        @Override 
                        public void onDetailedProfileLoad(final HSPDetailedProfile detailedProfile, HSPResult result) {
                            if (result.isSuccess()) {
                                showMyDetailedProfileData(profile, detailedProfile);
                            } else {
                                HSPResultUtil.showErrorAlertDialog(result);
                            }
                        }
                    });
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }

    /**
     * Fills each row from the two loaded profiles and closes the progress dialog at the end. The
     * image punishment count is read once here, while the today-words count is read again on each
     * click.
     */
    private void showMyDetailedProfileData(final HSPMyProfile myProfile, final HSPDetailedProfile myDetailedProfile) {
        /** 프로필 이미지 */        
        final int profileImagePunishmentCount = myDetailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
        // A positive image punishment count means the image is never downloaded; tapping the photo
        // then only shows the punishment alert with that count and its end date.
        if (profileImagePunishmentCount > 0) {
            ImageView myPhoto = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto");
            myPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPunishmentAlert(profileImagePunishmentCount, myDetailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE));
                }
            });
        } else {
            showMyProfileImage(myProfile);
        }
        
        /** 닉네임 */
        TextView nickname = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname.text");
        nickname.setText(myProfile.getNickname());
        View nicknameLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname");
        // Tapping the nickname row always opens the nickname setting screen, with no punishment
        // check, unlike the today-words row below.
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.nickname");
                HSPUiLauncher.getInstance().launch(uri);
            }
        });

        /** 투데이워즈 */                
        TextView todayWords = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords.text");
        todayWords.setText(myDetailedProfile.getTodayWords());
        View todayWordsLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords");
        todayWordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int punishmentCount = myDetailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
                if (punishmentCount > 0) {
                    showPunishmentAlert(punishmentCount, myDetailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS));
                } else {
                    HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.todaywords");
                    HSPUiLauncher.getInstance().launch(uri);
                }
            }
        });
        
        /** 핸드폰번호 */
        String phoneNo = myProfile.getPhoneNo();
        // The number text is written only when a number exists; otherwise the row keeps whatever
        // text the layout has.
        if (phoneNo != null) {
            TextView phoneNumber = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber.text");
            phoneNumber.setText(phoneNo);
        }
        // The phone setting screen opens only when a number exists and the address book is in use.
        // In every other case, including a null number, a tap opens the contacts-use agreement
        // screen.
        if (phoneNo != null && myProfile.useAddressBook()) { 
            View phoneNumberLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber");
            phoneNumberLayout.setOnClickListener(getPhoneNumberOnClickListener(phoneNo));
        } else {
            View phoneNumberLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber");
            phoneNumberLayout.setOnClickListener(new View.OnClickListener() {                
                public void onClick(View v) {
                    HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.agreement.usecontacts");
                    HSPUiLauncher.getInstance().launch(uri);
                }
            });
        }
        
        /** 성별 */
        HSPDetailedProfile.HSPGender gender = myDetailedProfile.getGender();
        // Male or female fills the text and mGender. Any other value leaves the layout text and
        // makes a row tap show the "not set" alert.
        if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE) {
            mGender = ResourceUtil.getString("hsp.view.gender.male");
            TextView genderText = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.gender.text");
            genderText.setText(mGender);
        /** 성별 */
        } else if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE) {
            mGender = ResourceUtil.getString("hsp.view.gender.female");
            TextView genderText = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.gender.text");
            genderText.setText(mGender);
        /** 성별 to alert */
        } else {
            View genderLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.gender");            
            genderLayout.setOnClickListener(getGenderOnClickListener());
        }
        
        /** 나이 */
        int age = myDetailedProfile.getAge();
        /** 나이 to alert */
        if (age <= 0) {
            // An age of zero or less is treated as unknown and gets the "not set" alert. A
            // positive age such as 27 is shown through getAgeString as "27".
            View ageLayout = mMainView.findViewWithTag("hsp.profile.myprofile.detail.age");
            ageLayout.setOnClickListener(getAgeOnClickListener());
        /** 나이표시 */
        } else {
            mAge = getAgeString(age);
            TextView ageText = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.age.text");
            ageText.setText(mAge);
        }
        
        // The dialog closes once the rows are filled, even though the image download started above
        // may still be running.
        DialogManager.closeProgressDialog();
    }
    
    /**
     * The day count shown depends only on the punishment count: 3 gives 1 day, and 10 or more,
     * such as 12, gives 30 days. The first button has no listener and only dismisses the dialog.
     * The button labelled by the "go" key opens the punishment terms screen.
     */
    private void showPunishmentAlert(int punishmentCount, Date endDate) {
        int punishmentDays = (punishmentCount < 10 ) ? 1 : 30;
        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.profile.myprofile.detail.punish.alert", punishmentCount, punishmentDays, CalendarUtil.getPunishmentDateString(endDate)), 
                ResourceUtil.getString("hsp.common.alert.positive.button"), null,  
                ResourceUtil.getString("hsp.profile.myprofile.detail.punish.alert.go"), 
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.punish");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
            });
    }

    /**
     * On success, a non-null image becomes a rounded drawable with the "edit" caption, and a null
     * image keeps the default with the "add" caption. The caption is made visible in both cases.
     * On failure nothing changes, and the photo gets no click listener here.
     */
    private void showMyProfileImage(final HSPMyProfile myProfile) {
        
        myProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {            
            @Override
            public void onProfileImageDownload(Bitmap image, HSPResult result) {
                // profile image
                if (result.isSuccess()) {
                    if(image != null) {
                        Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                        mMyProfileImageView.setImageDrawable(drawableImage);
                        mMyProfileImageCaptionView.setText(ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.edit"));
                    } else {
                        mMyProfileImageCaptionView.setText(ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.add"));
                    }
                    mMyProfileImageCaptionView.setVisibility(View.VISIBLE);
                    // Whether an image exists is captured in the listener, so the menu offers
                    // delete only when there is something to delete.
                    mMyProfileImageView.setOnClickListener(getProfileImageOnClickListener(myProfile, (image != null)));
                }
            }
        });
    }
    
    /**
     * Index 0 is always "pick" and index 1 exists only when hasImage is true. The switch below
     * relies on this layout, so which == 1 can only occur when an image exists.
     */
    private View.OnClickListener getProfileImageOnClickListener(final HSPMyProfile myProfile, final boolean hasImage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] itemList;
                if (!hasImage) {
                    itemList = new String[1];
                } else {
                    itemList = new String[2];
                    itemList[1] = ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.alert.delete");
                }
                itemList[0] = ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.alert.pick");
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
                builder.setCancelable(true);
                builder.setTitle(ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.alert"));
                builder.setItems(itemList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // Picking needs a usable SD card and at least one image on it;
                                // each failed check gets its own alert instead of opening the
                                // picker.
                                if (ExternalDeviceInfoUtil.isSdcardUsable()) {
                                    if (ExternalDeviceInfoUtil.hasImages()) {
                                        // request value 초기화
                                        AppBundle.setBundle("_util_call",  null);
                                        HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.photopick");
                                        HSPUiLauncher.getInstance().launch(uri);
                                    } else {
                                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.photocrop.image.none"), null);
                                    }
                                } else {
                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.sdcard.notusable"), null);
                                }
                                break;
                            case 1:
                                // The delete happens only after a confirm dialog. On success the
                                // default picture and the "add" caption come back, and the
                                // listener is replaced with one built for no image, so the menu
                                // stops offering delete.
                                DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.delete.alert"), 
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                myProfile.deleteProfileImage(new HSPMyProfile.HSPDeleteProfileImageCB() {                    
                                                    @Override
                                                    public void onDelete(HSPResult result) {
                                                        if (result.isSuccess()) {
                                                            mMyProfileImageView.setImageDrawable(ResourceUtil.getDrawable("hsp_profile_photo_100"));
                                                            mMyProfileImageCaptionView.setText(ResourceUtil.getString("hsp.profile.myprofile.detail.myphoto.add"));
                                                            mMyProfileImageView.setOnClickListener(getProfileImageOnClickListener(myProfile, false));
                                                        } else {
                                                            HSPResultUtil.showErrorAlertDialog(result);
                                                        }                    
                                                    }
                                                });
                                            }
                                        }, null);
                                break;
                        }
                    }
                });
                // The cancel button only dismisses; setCancelable(true) also lets the back key
                // close the menu.
                builder.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                
                DialogManager.showAlertDialog(builder);
            }
        };        
    }

    /**
     * Overridable hook for the age text; this version gives the plain decimal number.
     */
    protected String getAgeString(int age) {
        return Integer.toString(age);
    }
        
    /**
     * Shown when the age row has no value; the gender listener below shows the same message.
     */
    protected View.OnClickListener getAgeOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.detail.none.alert"), null);
            }
        };
    }
    
    protected View.OnClickListener getGenderOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.detail.none.alert"), null);
            }
        };
    }
    
    /**
     * The current number is passed to the setting screen as its "phoneNo" parameter, so that
     * screen can start from it.
     */
    protected View.OnClickListener getPhoneNumberOnClickListener(final String phoneNo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.phonenumber");
                uri.setParameter("phoneNo", phoneNo);
                HSPUiLauncher.getInstance().launch(uri);
            }
        };
    }    
    
}
