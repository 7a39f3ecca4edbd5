/*
 * Plain holder for one SNS friend's nickname, SNS ID, image URL, online flag and member number,
 * read and written through paired getters and setters.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

/**
 * One SNS friend row. memberNo stays 0 when the friend has no HSP member.
 */
public class FollowSns {
	private String mNickName;
	private String mSnsID;
	private String mImageUrl;
	private boolean mOnline;
	/**
	 * Fields start as null, false and 0 until their setters run; no setter checks its value.
	 */
	private long mMemberNo;

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getSnsID() {
		return mSnsID;
	}

	public void setSnsID(String snsID) {
		mSnsID = snsID;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean online) {
		mOnline = online;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public void setMemberNo(long memberNo) {
		mMemberNo = memberNo;
	}
}
