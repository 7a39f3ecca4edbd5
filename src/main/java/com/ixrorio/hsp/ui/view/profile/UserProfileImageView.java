/*
 * Displays the image at the URL given by the URI's imageUrl parameter: the constructor inflates
 * the layout and finds its image view, then showView downloads the bitmap asynchronously and sets
 * it when it arrives.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

public class UserProfileImageView extends ContentViewContainer {

	private final ViewGroup mMainView;
	private final String mImageUrl;
	private final ImageView mImageView;

	public UserProfileImageView(HSPUiUri uri) {
		super(uri);

		mImageUrl = uri.getParameter("imageUrl");

		mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_profile_userprofile_imageview");
		mImageView = (ImageView)mMainView.findViewWithTag("hsp.profile.userprofile.imageview");
		
		setView(mMainView);
		
		showView();
	}

	/**
	 * 프로필 이미지를 로딩하고 화면에 표시한다
	 */
	private void showView() {
		DialogManager.showProgressDialog();

        HSPUtil.downloadImage(mImageUrl, new HSPUtil.HSPDownloadImageCB() {
        	@Override
        	public void onImageDownload(Bitmap image, HSPResult result) {
        		DialogManager.closeProgressDialog();
        		// A successful download with a null bitmap leaves the image view empty with no
        		// alert; only a failed result shows the error dialog.
        		if (result.isSuccess()) {
        			if (image != null) {
        				mImageView.setImageBitmap(image);
        			}
        		}
        		else    {
        			HSPResultUtil.showErrorAlertDialog(result);
        		}
        	}
        });
	}
}
