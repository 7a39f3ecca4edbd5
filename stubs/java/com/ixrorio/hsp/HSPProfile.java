// Stand-in for the platform SDK's HSPProfile.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import android.graphics.Bitmap;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A member's public profile, read from the member's record in the server state.
 */
public class HSPProfile {
	public interface HSPLoadProfilesCB {
		void onProfilesLoad(List<HSPProfile> profiles, HSPResult result);
	}

	public interface HSPQueryCurrentGameNosCB {
		void onCurrentGameNosReceive(Map<Long, Integer> gameNos, HSPResult result);
	}

	public interface HSPLoadDetailedProfileCB {
		void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result);
	}

	public interface HSPDownloadProfileImageCB {
		void onProfileImageDownload(Bitmap image, HSPResult result);
	}

	final JSONObject mData;

	HSPProfile(JSONObject data) {
		mData = data;
	}

	static HSPResult unknownMember(long memberNo) {
		return fail(CODE_UNKNOWN, "unknown member " + memberNo);
	}

	public static void loadProfiles(final List<Long> memberNos, final HSPLoadProfilesCB cb) {
		post(() -> {
			List<HSPProfile> profiles = new ArrayList<HSPProfile>();
			for (Long memberNo : memberNos) {
				if (member(memberNo) == null) {
					cb.onProfilesLoad(new ArrayList<HSPProfile>(), unknownMember(memberNo));
					return;
				}
				profiles.add(new HSPProfile(member(memberNo)));
			}
			cb.onProfilesLoad(profiles, ok());
		});
	}

	/** Each member's current game number; 0 when the member is offline. */
	public static void queryCurrentGameNos(final List<Long> memberNos, final HSPQueryCurrentGameNosCB cb) {
		post(() -> {
			Map<Long, Integer> gameNos = new HashMap<Long, Integer>();
			for (Long memberNo : memberNos) {
				if (member(memberNo) == null) {
					cb.onCurrentGameNosReceive(new HashMap<Long, Integer>(), unknownMember(memberNo));
					return;
				}
				gameNos.put(memberNo, (int) num(member(memberNo), "currentGameNo"));
			}
			cb.onCurrentGameNosReceive(gameNos, ok());
		});
	}

	public void loadDetailedProfile(final HSPLoadDetailedProfileCB cb) {
		post(() -> cb.onDetailedProfileLoad(new HSPDetailedProfile(mData), ok()));
	}

	public void downloadProfileImage(final boolean thumbnail, final HSPDownloadProfileImageCB cb) {
		post(() -> {
			Bitmap[] image = new Bitmap[1];
			HSPResult result = fetchImage(getProfileImageURL(thumbnail), image);
			cb.onProfileImageDownload(image[0], result);
		});
	}

	public String getProfileImageURL(boolean thumbnail) {
		String url = thumbnail ? str(mData, "thumbnailUrl") : null;
		return url != null ? url : str(mData, "imageUrl");
	}

	public long getMemberNo() {
		return num(mData, "memberNo");
	}

	public String getNickname() {
		return str(mData, "nickname");
	}

	public int getRecentPlayedGameNo() {
		return (int) num(mData, "recentGameNo");
	}

	public boolean isOnlineExposed() {
		return bool(mData, "onlineExposed", true);
	}

	/** False for a member the server no longer serves (a withdrawn account). */
	public boolean isValid() {
		return bool(mData, "valid", true);
	}

	public Date getLastLoginDate() {
		return date(mData.get("lastLogin"));
	}
}
