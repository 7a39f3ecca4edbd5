/*
 * Lets the user edit one profile text field, either the nickname or the "today words" text,
 * depending on the URI action given to the constructor. The constructor picks the mode and its
 * byte budget, then showView() loads the profile asynchronously. For today words it also loads the
 * detailed profile, and an active today-words punishment shows an alert instead of the editor.
 * Once data arrives, showView(String) fills the EditText and wires its listeners. Each edit goes
 * through setInputText, which keeps mInputText and mInputTextLength current for the validation
 * done by submitInput. submitInput checks the text, then reports it through mMyProfile, so a
 * profile load must have succeeded before any submit.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.Date;

public class MyProfileSettingView extends ContentViewContainer {
    
    private static final String TAG = "MyProfileSettingView";
    
    private static final String INPUT_ITEM_NICKNAME = "nickname";
    private static final String INPUT_ITEM_TODAYWORDS = "todaywords";
    
    /**
     * Byte budget checked against mInputTextLength: 21 for nickname, 30 for today words, and 0
     * when the URI action is unrecognized.
     */
    private final int mMaxInputLength;
    /**
     * Suffix appended to resource keys, so one view can select nickname- or todaywords-specific
     * strings such as "hsp.profile.myprofile.setting.input.max.nickname".
     */
    private final String mInputItem;
    private final boolean mIsNickname;
    private final boolean mIsTodaywords;
    
    /**
     * Byte length reported by StringUtil.getTextByteLength for mInputText, refreshed on every
     * change by setInputText; the limits compare against this value, not the char count.
     */
    private int mInputTextLength = 0;
    /**
     * Stays null until profile data has been shown; onResume uses that null to skip focusing an
     * editor that is not populated yet.
     */
    private String mInputText = null;
    
    private final ViewGroup mMainView;
    private final TextView mInputTextLengthView;
    private final EditText mInputTextView;
    
    /**
     * Assigned only on a successful load in showView(); submitNickname and submitTodayWords call
     * through it.
     */
    private HSPMyProfile mMyProfile;
    
    public MyProfileSettingView(HSPUiUri uri) {
        super(uri);
        
        mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_profile_myprofile_setting");
        mInputTextLengthView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.length");
        mInputTextView = (EditText)mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.text");
        
        // The action string alone selects the mode; the match is case-insensitive.
        if ("profile.myprofile.setting.nickname".equalsIgnoreCase(uri.getAction()) == true) {
            mMaxInputLength = 21;
            mInputItem = INPUT_ITEM_NICKNAME;
            mIsNickname = true;
            mIsTodaywords = false;
        } else if ("profile.myprofile.setting.todaywords".equalsIgnoreCase(uri.getAction()) == true) {
            mMaxInputLength = 30;
            mInputItem = INPUT_ITEM_TODAYWORDS;
            mIsNickname = false;
            mIsTodaywords = true;
        } else {
            // An unknown action leaves both mode flags false, so neither the load callback nor
            // submitInput takes any branch; the view is closed.
            Log.e(TAG, "Invaild URI: " + uri);
            mInputItem = null;
            mMaxInputLength = 0;
            mIsNickname = false;
            mIsTodaywords = false;
            this.closeView();
        }
        
        setView(mMainView);
        showView();
    }
    
    @Override
    protected void onResume() {
        // Re-focuses the editor and reopens the keyboard when the view comes back, but only after
        // showView(String) has run.
        if (mInputText != null) {
            mInputTextView.setSelection(mInputText.length());
            mInputTextView.requestFocus();
            DeviceController.showKeyboard(mInputTextView);
        }
    }
    
    private void showView() {
        // The progress dialog is closed in showView(String) once the editor is filled, or replaced
        // by an error or punishment alert.
        DialogManager.showProgressDialog();
        
        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
                if (result.isSuccess() == true) {
                    mMyProfile = myProfile;
                    if (mIsNickname) {
                        showView(mMyProfile.getNickname());
                    } else if (mIsTodaywords) {
                        // Today words live in the detailed profile, so a second asynchronous load
                        // is chained inside the first callback.
                        myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
                            @Override
                            public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
                                if (result.isSuccess() == true) {
                                    int punishmentCount = detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
                                    // Any today-words punishment count above zero blocks editing
                                    // and shows the punishment alert instead of the editor.
                                    if (punishmentCount > 0) {
                                        showTodayWordsPunishmentAlert(detailedProfile);
                                    } else {
                                        showView(detailedProfile.getTodayWords());
                                    }
                                } else {
                                    HSPResultUtil.showErrorAlertDialog(result);
                                }
                            }
                        });
                    }
                    
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }});
    }
    
    private void showView(String inputText) {
        // A null value becomes "", so the later length, selection and isEmpty calls always get a
        // string.
        if (inputText != null) {
            mInputText = inputText;
        } else {
            mInputText = "";
        }
        
        TextView descView = ((TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.description"));
        descView.setText(ResourceUtil.getString("hsp.profile.myprofile.setting.description." + mInputItem));
        
        // setText runs before the TextWatcher is added, so this initial fill does not reach
        // onTextChanged; the direct setInputText call below sets the byte counter instead.
        mInputTextView.setText(mInputText);
        
        setInputText(mInputText);
        
        mInputTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done from the soft keyboard and a hardware Enter key both submit; returning
                // false leaves the editor's default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitInput();
                }
                return false;
            }});
        // The platform "presence_offline" drawable serves as a clear-text button at the right end
        // of the field.
        final Drawable offlineIcon = ResourceUtil.getContext().getResources().getDrawable(android.R.drawable.presence_offline);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to its
        // intrinsic size or the icon would not be drawn at a usable size.
        offlineIcon.setBounds(0, 0, offlineIcon.getIntrinsicWidth(), offlineIcon.getIntrinsicHeight());
        
        mInputTextView.setCompoundDrawables(null, null, StringUtil.isEmpty(mInputText) ? null : offlineIcon, null);
        mInputTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable; when it is absent (empty text) touches are not
                // treated as clear taps.
                if (mInputTextView.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // 이미지 아이콘을 click한 경우만 해당
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Only a release inside the icon's strip at the right edge clears. With width 400,
                // right padding 10 and icon width 32, x must exceed 358. Clearing fires
                // onTextChanged, which resets the byte counter to 0.
                if (event.getX() > mInputTextView.getWidth() - mInputTextView.getPaddingRight() - offlineIcon.getIntrinsicWidth()) {
                    mInputTextView.setText("");
                    mInputTextView.setCompoundDrawables(null, null, null, null);
                }
                // Always false so the EditText still handles the touch itself (cursor placement,
                // focus).
                return false;
            }});
        mInputTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon tracks the text: shown while non-empty, removed when the field
                // becomes empty.
                mInputTextView.setCompoundDrawables(null, null, (StringUtil.isEmpty(mInputTextView.getText().toString()) == true) ? null : offlineIcon, null);
                setInputText(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });
        
        mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInput();
            }});
        
        DialogManager.closeProgressDialog();
        
        // The cursor goes to the end of the loaded text and the keyboard opens after the progress
        // dialog is gone.
        mInputTextView.setSelection(mInputText.length());
        mInputTextView.requestFocus();
        DeviceController.showKeyboard(mInputTextView);
    }
    
    /**
     * Stores the text, recomputes its byte length and renders "<bytes>/<max> byte" with only the
     * leading number colored. For example, 22 bytes of nickname gives "22/21 byte" with "22" in
     * the exceed color, while 5 bytes gives "5/21 byte" in the ok color.
     */
    private void setInputText(String inputText) {
        mInputText = inputText;
        
        mInputTextLength = StringUtil.getTextByteLength(inputText);
        
        String inputTextLengthText = Integer.toString(mInputTextLength);
        
        String textLengthString = inputTextLengthText + "/" + mMaxInputLength + " byte";
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString(textLengthString);
        ForegroundColorSpan exceedTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.profile.myprofile.setting.input.length.exceed"));
        ForegroundColorSpan okTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.profile.myprofile.setting.input.length.ok"));
        if (mInputTextLength > mMaxInputLength) {
            spannable.setSpan(exceedTextColorSpan, 0, inputTextLengthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(okTextColorSpan, 0, inputTextLengthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableBuilder.append(spannable);
        
        mInputTextLengthView.setText(spannableBuilder);
    }
    
    private void submitInput() {
        if (mIsNickname) {
            boolean isValid = checkNickname();
            if (isValid == false) return;
            
            // A nickname that passes validation but is under 4 bytes only warns. The listener on
            // the first button submits anyway, and the one labeled with the re-enter string
            // returns focus and the keyboard to the field.
            if (mInputTextLength < 4) {
                DialogManager.showAlertDialogWithOkCancelButton(
                        ResourceUtil.getString("hsp.profile.myprofile.setting.input.min.nickname"),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitNickname();
                            }
                        }, ResourceUtil.getString("hsp.profile.myprofile.setting.input.min.nickname.reenter"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mInputTextView.setSelection(mInputText.length());
                                mInputTextView.requestFocus();
                                DeviceController.showKeyboard(mInputTextView);
                            }});
            } else {
                submitNickname();
            }
        } else if (mIsTodaywords) {
            boolean isValid = checkTodayWords();
            if (isValid == false) return;
            submitTodayWords();
        }
    }
    
    /**
     * The alert states the punishment count, a duration, and the end date formatted by
     * CalendarUtil. One button closes this view and the other opens the punishment terms screen.
     */
    private void showTodayWordsPunishmentAlert(HSPDetailedProfile detailedProfile) {
        int punishmentCount = detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
        Date punishmentEndDate = detailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
        
        // The duration shown depends only on the count: 3 punishments gives 1 day, while 10 or
        // more gives 30.
        int punishDays = punishmentCount < 10 ? 1 : 30;
        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.profile.myprofile.detail.punish.alert", Integer.valueOf(punishmentCount), Integer.valueOf(punishDays), CalendarUtil.getPunishmentDateString(punishmentEndDate)),
                ResourceUtil.getString("hsp.common.alert.positive.button"),
                new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                    closeView();
                }},
                ResourceUtil.getString("hsp.profile.myprofile.detail.punish.alert.go"),
                new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                    getUiUri().setParameter("_history", "false");
                    HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.punish"));
                }});
    }
    
    private void submitNickname() {
        DialogManager.showProgressDialog();
        
        // Success closes the view; the listed result codes map to specific alerts and any other
        // failure goes to the generic error dialog.
        mMyProfile.reportNickname(mInputText.toString(), new HSPMyProfile.HSPReportNicknameCB() {
            @Override
            public void onReport(HSPResult result) {
                DialogManager.closeProgressDialog();
                if (result.isSuccess() == true) {
                    // Submit
                    closeView();
                } else {
                    // nickname filtered
                    if (result.getCode() == 131099) {
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.filtering"), null);
                    // nickname too long
                    } else if (result.getCode() == 131086) {
                        // The server-side length rejection reuses the same item-specific message
                        // as the local byte check in checkInput.
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.max." + mInputItem), null);
                    } else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                }
            }});
    }
    
    private void submitTodayWords() {
        DialogManager.showProgressDialog();
        
        mMyProfile.reportTodayWords(mInputText.toString(), new HSPMyProfile.HSPReportTodayWordsCB() {
            @Override
            public void onReport(HSPResult result) {
                DialogManager.closeProgressDialog();
                if (result.isSuccess() == true) {
                    // Submit
                    closeView();
                } else {
                    // today words filtered
                    if (result.getCode() == 131074) {
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.filtering"), null);
                    // today words too long
                    } else if (result.getCode() == 131087) {
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.max." + mInputItem), null);
                    // profile is under punishment
                    } else if (result.getCode() == 131101) {
                        // The profile and detailed profile are fetched again, so the alert shows
                        // the current punishment count and end date rather than the values seen
                        // when the view opened.
                        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
                            @Override
                            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
                                if (result.isSuccess() == true) {
                                    myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
                                        @Override
                                        public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
                                            if (result.isSuccess() == true) {
                                                showTodayWordsPunishmentAlert(detailedProfile);
                                            } else {
                                                HSPResultUtil.showErrorAlertDialog(result);
                                            }
                                        }
                                    });
                                } else {
                                    HSPResultUtil.showErrorAlertDialog(result);
                                }
                            }});
                    } else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                }
            }});
    }
        
    /**
     * Shared first check for both modes. Zero bytes gives the item's "noinput" message and more
     * bytes than mMaxInputLength gives its "max" message; each shows an alert and returns false.
     */
    protected boolean checkInput() {
        if (mInputTextLength == 0) {
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.noinput." + mInputItem), null);
            return false;
        } else {
            if (mInputTextLength > mMaxInputLength) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.max." + mInputItem), null);
                return false;
            }
        }
        return true;
    }
    
    private boolean checkNickname() {
        if (checkInput() == false) return false;
        
        boolean isSpecialChar = false;
        
        // Outside the Japan locale, any character that Character.isJavaIdentifierPart rejects
        // (such as a space or punctuation) fails the nickname. Letters, digits, underscore and '$'
        // pass, so "ab_1" is accepted and "ab 1" is not.
        if (HSPLocaleUtil.isJapan() == false) {
            for (char letter : mInputText.toCharArray()) {
                if (!Character.isJavaIdentifierPart(letter)) {
                    isSpecialChar = true;
                    break;
                }
            }
            if (isSpecialChar == true) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.special.nickname"), null);
                return false;
            }
        } else {
            // In the Japan locale, characters are not checked; the nickname is rejected only when
            // StringUtil.isSpace reports it as blank, with the same message as empty input.
            if (StringUtil.isSpace(mInputText) == true) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.noinput." + mInputItem), null);
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Non-empty text that StringUtil.isSpace reports as blank is treated like no input, so a
     * today-words value of only spaces cannot be submitted.
     */
    private boolean checkTodayWords() {
        if (checkInput() == false) return false;
        
        if (StringUtil.isSpace(mInputText) == true) {
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.input.noinput." + mInputItem), null);
            return false;
        }
        
        return true;
    }
}
