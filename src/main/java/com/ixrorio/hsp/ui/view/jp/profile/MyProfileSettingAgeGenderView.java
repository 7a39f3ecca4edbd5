/*
 * Edits the user's gender and birth date. A gender or age passed in the URI is shown read-only
 * with its arrow hidden; otherwise tapping the row opens a chooser dialog or a date picker that
 * fills mGender or mCalendar. Submit validates the date and the gender, asks for confirmation,
 * reloads the profile and reports the values set on this screen, then closes the view without
 * waiting for those reports. A fixed gender or age is not reported, since it leaves mGender
 * UNKNOWN or mCalendar null.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile.HSPGender;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyProfileSettingAgeGenderView extends ContentViewContainer {

	private final ViewGroup mMainView;

	/**
	 * Set only by the chooser dialog; stays UNKNOWN when the gender comes from the URI, so no
	 * gender report is sent then.
	 */
	private HSPGender mGender = HSPGender.HSP_GENDER_UNKNOWN;
	/**
	 * Birth date picked by the user; null means nothing to report, and cancelling the picker
	 * resets it to null.
	 */
	private Calendar mCalendar = null;
	/**
	 * True when the URI fixed the gender, which lets submit skip the gender-required check.
	 */
	private boolean mIsGenderFixed = false;
	public MyProfileSettingAgeGenderView(HSPUiUri uri) {
		super(uri);
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_setting_agegender");
		setView(mMainView);
		showView(uri);
	}
	
	private void showView(HSPUiUri uri) {
		if (uri.containsParameter("gender")) {
			mIsGenderFixed = true;
			// The parameter string is shown as-is; mGender is not set from it.
			setGenderView(uri.getParameter("gender"));
			final View viewGenderArrow = mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.gender.arrow");
			viewGenderArrow.setVisibility(View.INVISIBLE);
		} else {
			final String[] genderList = {ResourceUtil.getString("hsp.view.gender.male"), ResourceUtil.getString("hsp.view.gender.female")};
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.gender")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
						builder.setCancelable(true);
						builder.setTitle(ResourceUtil.getString("hsp.profile.myprofile.setting.agegender.gender.alert.title"));
						builder.setItems(genderList, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is male and 1 female, in the same order as genderList.
								mGender = (which == 0) ? HSPGender.HSP_GENDER_MALE : HSPGender.HSP_GENDER_FEMALE;
								setGenderView(genderList[which]);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						DialogManager.showAlertDialog(builder);
					}
				});
		}
		
		if (uri.containsParameter("age")) {
			// The age is only displayed; mCalendar stays null, so no birth date is reported.
			setAgeView(Integer.parseInt(uri.getParameter("age")));
			final View viewAgeArrow = mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.age.arrow");
			viewAgeArrow.setVisibility(View.INVISIBLE);
		} else {
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.age")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Seeding mCalendar with today makes the picker open on the current date;
						// it also means mCalendar holds today until the user sets a date or
						// cancels.
						mCalendar = new GregorianCalendar();
						DatePickerDialog datePicker = new DatePickerDialog(ResourceUtil.getActivity(), new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// DatePicker months and GregorianCalendar months are both
								// zero-based, so monthOfYear passes through unchanged.
								mCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
								setAgeView(getAge());
							}
						}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
						datePicker.setTitle(ResourceUtil.getString("hsp.profile.myprofile.setting.agegender.age.alert.title"));
						datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mCalendar = null;
								dialog.dismiss();
							}
						});
						datePicker.show();
					}
				});
		}
		
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.summit")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked only when a date was picked: a birth date in the future or less than
					// a full year ago gives an age of 0 or below and is rejected.
					if(mCalendar != null && getAge() <= 0) {
						DialogManager.showAlertDialogWithOkButton("日付が正しくありません。再度入力してください。", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						
						return;
					}
					
					if(!mIsGenderFixed && mGender == HSPGender.HSP_GENDER_UNKNOWN) {
						DialogManager.showAlertDialogWithOkButton("性別を入力してください。", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						
						return;
					}
						
					DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.profile.myprofile.setting.agegender.summit.alert"),
							ResourceUtil.getString("hsp.profile.myprofile.setting.agegender.summit.alert.ok"), new DialogInterface.OnClickListener() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DialogManager.showProgressDialog();
							// 会員情報をロードする
							HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
								@Override
								public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
									DialogManager.closeProgressDialog();
									if (result.isSuccess()) {
										// The gender and birth date reports run independently,
										// each with its own progress dialog and error alert; a
										// failed profile load sends neither.
										if (mGender != HSPGender.HSP_GENDER_UNKNOWN) {
											// 性別の報告
											DialogManager.showProgressDialog();
											profile.reportGender(mGender, new HSPMyProfile.HSPReportGenderCB() {
												@Override
												public void onReport(HSPResult result) {
													DialogManager.closeProgressDialog();
													if (!result.isSuccess()) {
														// エラーを表示
														HSPResultUtil.showErrorAlertDialog(result);
													}
												}
											});
										}
										// 生年月日の報告
										if (mCalendar != null) {
											int year = mCalendar.get(Calendar.YEAR);
											// Calendar.MONTH is zero-based, so adding 1 gives the
											// 1 to 12 month passed to reportBirthDate.
											int month = mCalendar.get(Calendar.MONTH) + 1;
											int day = mCalendar.get(Calendar.DAY_OF_MONTH);
											DialogManager.showProgressDialog();
											profile.reportBirthDate(year, month, day, new HSPMyProfile.HSPReportBirthDateCB() {
												@Override
												public void onReport(HSPResult result) {
													DialogManager.closeProgressDialog();
													if (!result.isSuccess()) {
														// エラーを表示
														HSPResultUtil.showErrorAlertDialog(result);
													}
												}
											});
										}
									}
								}
							});
							// Runs right after loadMyProfile is started, so the view closes before
							// the load and reports finish; their callbacks still show any errors.
							MyProfileSettingAgeGenderView.this.closeView();
						}
					}, ResourceUtil.getString("hsp.profile.myprofile.setting.agegender.summit.alert.cancel"), null);
				}
			});
	}
	
	private void setGenderView(String gender) {
		TextView genderView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.gender.text");
		genderView.setText(gender);
	}
	
	private void setAgeView(int age) {
		TextView ageView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.agegender.age.text");
		// The age is formatted through the hsp.view.age resource string.
		ageView.setText(ResourceUtil.getString("hsp.view.age", age));
	}
	
	/**
	 * Counts whole years from mCalendar, which must be non-null, to today; the year difference
	 * drops by one when this year's birthday has not yet come. Born on the 10th of a month and
	 * checked on the 9th of that same month, the difference minus one is returned.
	 */
	private int getAge() {
		Calendar now = new GregorianCalendar();
		
		int age = now.get(Calendar.YEAR) - mCalendar.get(Calendar.YEAR);
		if (mCalendar.get(Calendar.MONTH) > now.get(Calendar.MONTH)) {
			age--;
		} else if (now.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH)) {
			if (mCalendar.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
		}
		
		return age;
	}
}
