// Stand-in for the platform SDK's Contact.
package com.ixrorio.hsp.util.contact;

import android.graphics.Bitmap;

import java.util.List;

/**
 * An entry of the device's address book.
 */
public class Contact {
	private final String mName;
	private final String mPhoneNum;
	private final List<String> mEmailList;
	private final String mSortId;

	Contact(String name, String phoneNum, List<String> emailList, String sortId) {
		mName = name;
		mPhoneNum = phoneNum;
		mEmailList = emailList;
		mSortId = sortId;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	/** The first email address, or null. */
	public String getEmail() {
		return mEmailList.isEmpty() ? null : mEmailList.get(0);
	}

	public List<String> getEmailList() {
		return mEmailList;
	}

	/** The reading used to sort and group (the name when none is given). */
	public String getSortId() {
		return mSortId;
	}

	/** The contact's photo; the stand-in's address book has none. */
	public Bitmap getUserIcon() {
		return null;
	}
}
