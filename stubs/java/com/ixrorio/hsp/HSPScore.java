// Stand-in for the platform SDK's HSPScore.
package com.ixrorio.hsp;

/**
 * A member's score in a ranking and period, with its grade (place) there.
 */
public class HSPScore {
	private final long mMemberNo;
	private final int mGrade;
	private final int mScore;

	HSPScore(long memberNo, int grade, int score) {
		mMemberNo = memberNo;
		mGrade = grade;
		mScore = score;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public int getGrade() {
		return mGrade;
	}

	public int getScore() {
		return mScore;
	}
}
