/*
 * Persists profiles in a SharedPreferences file passed in by the caller, so its keys share that
 * file with other settings. The id list is a pipe-joined string that getAllProfiles splits and
 * resolves through getProfile. The active id is a separate long that getActiveProfile resolves the
 * same way.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvilio.kai.corella.models.profiles.Profile;

import java.util.ArrayList;
import java.util.List;

// Stores profiles as JSON keyed by profile id, plus the id list and the active id
public class ProfileStore {

	private SharedPreferences prefs;
	private Gson gson;

	public ProfileStore(SharedPreferences prefs) {
		this.prefs = prefs;
		this.gson = new Gson();
	}

	/**
	 * Pipe-joins ids, e.g. ["4","8"] becomes "4|8"; null gives null, an empty list gives "".
	 */
	private String joinIds(List<String> convoIds) {
		if (convoIds == null) {
			return null;
		}

		String[] ids = convoIds.toArray(new String[0]);
		StringBuilder sb = new StringBuilder();
		int i = 0;

		for (String id : ids) {
			if (i > 0) {
				sb.append("|");
			}

			sb.append(id);
			++i;
		}

		return sb.toString();
	}

	/**
	 * Reverses joinIds; "" yields one empty element, which getAllProfiles skips.
	 */
	private List<String> splitIds(String convoIds) {
		if (convoIds == null) {
			return null;
		}

		List<String> idList = new ArrayList<String>();
		String[] idArr = convoIds.split("\\|");

		for (String id : idArr) {
			idList.add(id);
		}

		return idList;
	}

	/**
	 * Clears every key in the shared file, not only the profile keys.
	 */
	public void clear() {
		prefs.edit().clear().apply();
	}

	public Profile getActiveProfile() {
		// With no active id set, -1 is looked up as the key "-1", giving null unless a profile
		// with that id was saved.
		return getProfile(prefs.getLong("key.active.profile", -1));
	}

	public List<Profile> getAllProfiles() {
		List<String> profileIds = splitIds(prefs.getString("key.all.profile.ids", null));
		List<Profile> profiles = new ArrayList<Profile>();

		if (profileIds != null) {
			for (String profileId : profileIds.toArray(new String[0])) {
				if (!TextUtils.isEmpty(profileId)) {
					// An id with no stored JSON adds a null entry, and a non-numeric id makes
					// parseLong throw.
					profiles.add(getProfile(Long.parseLong(profileId)));
				}
			}
		}

		return profiles;
	}

	public Profile getProfile(long pId) {
		String profileJson = prefs.getString(String.valueOf(pId), null);

		if (profileJson != null) {
			return gson.fromJson(profileJson, Profile.class);
		}

		return null;
	}

	public void setActiveProfileId(long pId) {
		prefs.edit().putLong("key.active.profile", pId).apply();
	}

	/**
	 * Replaces the id list with exactly these ids. Profiles left out keep their JSON entries but
	 * no longer appear in getAllProfiles.
	 */
	public void saveProfiles(List<Profile> p) {
		List<String> profileIds = new ArrayList<String>();

		for (Profile profile : p) {
			profileIds.add(String.valueOf(profile.getId()));
			saveProfile(profile);
		}

		prefs.edit().putString("key.all.profile.ids", joinIds(profileIds)).apply();
	}

	public void saveProfile(Profile p) {
		// The key is the id in decimal, e.g. id 42 is stored under "42", overwriting any earlier
		// copy.
		prefs.edit().putString(String.valueOf(p.getId()), gson.toJson(p, Profile.class)).apply();
	}

}
