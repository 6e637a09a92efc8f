/*
 * Wraps one private SharedPreferences file as an app-wide singleton. getInstance returns the
 * shared object, and init must run before any other method because it supplies the context, the
 * file, the single reused editor and the ProfileStore. Most methods read or write one flat key,
 * and reads fall back to fixed defaults. Profiles go through ProfileStore, which writes to the
 * same file, so clearing here also removes stored profiles. Device and age-group headers are kept
 * as Base64 JSON, and conversation ids and the search cursor are kept as strings for later paging.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.XUserAgent;
import com.belvilio.kai.corella.models.XUserProfile;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.PaginationParams;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences {

	/**
	 * Created lazily by getInstance; its fields stay null until init is called, so any getter or
	 * setter before init fails.
	 */
	private static AppPreferences _instance;
	private SharedPreferences prefs;
	/**
	 * One editor is taken in init and reused by every setter; each apply writes whatever is
	 * pending on it.
	 */
	private SharedPreferences.Editor editor;

	private final String prefsName = "kai_sp";
	private final String keyProfileId = "key_profile_id";

	private final String keyProfileName = "key_profile_name";

	private final String keyAgeRange = "key_age_range";
	private final String keyTimeLimit = "key_time_limit";
	private final String keyTimerOn = "key_timer_on";
	private final String keyProfileDirty = "key_profile_dirty";
	private final String keyPersonEmail = "key_person_email";
	private final String keySearchOption = "key_search_option";
	private final String keyCountryId = "key_country_id";
	private final String keyUserAgent = "key_user_agent";
	private final String keyXProfile = "key_x_profile";
	private final String keyTtsStatus = "key_tts_status";
	private final String keyTrackerOn = "key_tracker_on";
	private final String keyLanguageSelection = "key_language_selection";
	private final String keyProfileIcon = "key_profile_icon";
	private final String keyProfileList = "key_profile_list";
	private final String keyProfileIdx = "key_profile_idx";
	private final String keyCategoryConvoIdx = "key_category_convo_idx";
	private final String keySignUp = "key_sign_up";
	private final String keyLastLoadedTime = "key_last_loaded_time";
	private final String keySubscriptionOn = "key_subscription_on";
	private final String keyApiPermitted = "key_api_permitted";
	private final String keyIsSubscribed = "key_is_subscribed";
	private final String keyIsPaused = "key_is_paused";
	private final String keyIsSpeechEnabled = "key_is_speech_enabled";
	private final String keySpeechApiKey = "speech_api_key";
	private final String keyApiKeyFetchVersion = "api_key_fetch_version";
	private final String keyScoreLocked = "key_score_locked";
	private final String keyScoreEnabled = "key_score_enabled";

	private Context context;

	/**
	 * Built on the same prefs, so its keys (profile ids as strings, key.active.profile,
	 * key.all.profile.ids) live beside the keys above.
	 */
	private ProfileStore profileStore;
	
	/**
	 * Only the deprecated setter and getter touch this in-memory profile; it is never persisted.
	 */
	private Profile currentProfile;

	private AppPreferences() {

	}

	public static AppPreferences getInstance() {
		if (_instance == null) {
			_instance = new AppPreferences();
		}
		return _instance;
	}

	@Deprecated
	private String getProfileIcon() {
		return prefs.getString(keyProfileIcon, null);
	}

	public boolean isSubscriptionOn() {
		return prefs.getBoolean(keySubscriptionOn, false);
	}

	public boolean isTtsStatus() {
		return prefs.getBoolean(keyTtsStatus, false);
	}

	public Long getTimeLimit() {
		return prefs.getLong(keyTimeLimit, 0);
	}

	public boolean isTrackerOn() {
		return prefs.getBoolean(keyTrackerOn, false);
	}

	public boolean isTimerOn() {
		return prefs.getBoolean(keyTimerOn, false);
	}

	public String getUserAgent() {
		return prefs.getString(keyUserAgent, null);
	}

	public String getXProfile() {
		String xProfile = prefs.getString(keyXProfile, null);
		// A stored value is replaced by the everyone group whenever no auth token is available, so
		// an unauthorized user always gets that group; the label comes from the context given to
		// init.
		if (xProfile == null || !NAuth.getInstance().isTokenAvailable()) { // user
																			// has
																			// not
																			// been
																			// authorized
																			// yet
			saveXProfile(context.getString(R.string.everyone));
			// Re-read so the caller gets the Base64 string that saveXProfile just wrote.
			xProfile = prefs.getString(keyXProfile, null);
		}

		return xProfile;
	}

	public void init(Context c) {
		context = c;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();

		profileStore = new ProfileStore(prefs);
	}

	public boolean isPaused() {
		return prefs.getBoolean(keyIsPaused, false);
	}

	public boolean isSignUp() {
		return prefs.getBoolean(keySignUp, false);
	}

	public boolean isSpeechEnabled() {
		return prefs.getBoolean(keyIsSpeechEnabled, false);
	}

	public boolean isSubscribed() {
		return prefs.getBoolean(keyIsSubscribed, false);
	}

	public boolean isTimesUp() {
		// Literal key shared with setTimeUp; it has no constant like the other keys.
		return prefs.getBoolean("key_times_up", false);
	}

	/**
	 * Joins content ids with pipes, e.g. ids 7, 9 and 12 become "7|9|12"; a null or empty list
	 * stores "", which popConvoId later consumes.
	 */
	public void saveConvoIds(List<Content> content) {
		StringBuilder sb = new StringBuilder();
		if (content != null) {
			int i = 0;
			for (Content c : content) {
				if (i > 0) {
					sb.append("|");
				}
				sb.append(c.getContentId());
				++i;
			}
		}

		// Overwrites any earlier list rather than appending to it.
		editor.putString("convo-ids", sb.toString()).apply();
	}

	/**
	 * Keeps the search url and the map's tokenValue entry so getSearchParams can resume paging.
	 */
	public void saveSearchParams(SearchParams params) {
		editor.putString("convo-search-url", params.getPaginationParams().getUrl()).apply();

		Map<String, String> map = params.getPaginationParams().getNextPageToken();

		// A missing map or entry writes null, which SharedPreferences treats as removing the token
		// key.
		if (map != null && map.get("tokenValue") != null)
			editor.putString("convo-search-token", map.get("tokenValue")).apply();
		else
			editor.putString("convo-search-token", null).apply();

	}

	public void noteProfile(Profile p) {
	}

	/**
	 * Stores the id, also sets it on the profile the store returns, then rebuilds the age-group
	 * header from ageGroup, which must be non-null because saveXProfile calls replace on it.
	 */
	public void setAgeRange(Long ageRangeId, String ageGroup) {
		editor.putLong(keyAgeRange, ageRangeId).apply();
		Profile p = getActiveProfile();
		if (p != null) {
			p.setAgeRangeId(ageRangeId);
		}
		saveXProfile(ageGroup);
	}

	@Deprecated
	public void setProfileList(AllProfileResponse response) {
		Gson gson = new Gson();
		String profileListResponse = gson.toJson(response);
		editor.putString(keyProfileList, profileListResponse).apply();
	}

	public void saveProfiles(Profile[] p) {
		profileStore.saveProfiles(Arrays.asList(p));
	}

	public void setApiKeyFetchVersion(Long apiKeyFetchVersion) {
		editor.putLong(keyApiKeyFetchVersion, apiKeyFetchVersion).apply();
	}

	public void setApiPermitted(boolean isApiPermitted) {
		editor.putBoolean(keyApiPermitted, isApiPermitted).apply();
	}

	public void setCategoryConvoIdx(long profileIdx) {
		editor.putLong(keyCategoryConvoIdx, profileIdx).apply();
	}

	/**
	 * The stored key and the active profile returned by the store both receive the same country
	 * id.
	 */
	public void setCountryId(Long countryId) {
		editor.putLong(keyCountryId, countryId).apply();

		Profile p = getActiveProfile();
		if (p != null) {
			p.setCountryId(countryId);
		}
	}

	public void setProfileIdx(int profileIdx) {
		editor.putInt(keyProfileIdx, profileIdx).apply();
	}

	/**
	 * Saves before marking it active so the active id always points at a stored entry; the id is
	 * also kept under key_profile_id, which getProfileId reads.
	 */
	public void saveActiveProfile(Profile p) {
		profileStore.saveProfile(p);
		profileStore.setActiveProfileId(p.getId());
		editor.putLong(keyProfileId, p.getId()).apply();
	}
	
	@Deprecated
	public void setCurrentProfile(Profile p) {
		currentProfile = p;
	}
	
	/**
	 * clear removes every key in the file, including the ProfileStore entries that share it.
	 */
	public void clearPreferences() {
		editor.clear().apply();
	}

	public void setPaused(Boolean value) {
		editor.putBoolean(keyIsPaused, value).apply();

	}

	/**
	 * Same effect as resetSession: the editor clear already empties the shared file, and the store
	 * clear repeats it through a fresh editor.
	 */
	public void clearSession() {
		editor.clear().apply();
		profileStore.clear();

	}

	public void setSpeechEnabled(Boolean isEnabled) {
		editor.putBoolean(keyIsSpeechEnabled, isEnabled).apply();
	}

	public void resetSession() {
		editor.clear().apply();
		profileStore.clear();
	}

	public void setLanguageSelection(String value) {

		editor.putString(keyLanguageSelection, value);
		editor.apply();
		editor.commit();
	}

	public Profile getActiveProfile() {
		return profileStore.getActiveProfile();
	}

	public void setLastLoadedTime(long loadedTime) {
		editor.putLong(keyLastLoadedTime, loadedTime).apply();

	}
	
	@Deprecated
	public Profile findProfile(Profile[] profiles) {
		Long profileId = getProfileId();
		for (Profile p : profiles) {
			if (p.getId().equals(profileId))
				return p;
		}

		return null;
	}

	public void setPersonEmail(String email) {
		editor.putString(keyPersonEmail, email).apply();
	}

	public Long getAgeRange() {
		return prefs.getLong(keyAgeRange, 0);
	}

	public void setProfileName(String profileName) {
		editor.putString(keyProfileName, profileName).apply();
	}

	public List<Profile> getProfiles() {
		return profileStore.getAllProfiles();
	}

	public void saveProfile(Profile p) {
		profileStore.saveProfile(p);
	}

	public String getLanguageSelection() {
		// Falls back to "en-US" when no language was chosen.
		return prefs.getString(keyLanguageSelection, "en-US");
	}

	/**
	 * The device field is manufacturer and model joined by a hyphen, e.g. manufacturer M and model
	 * N give "M-N". The OS is fixed and the version is the Android release. The result is stored
	 * as Gson JSON encoded in Base64.
	 */
	public void saveUserAgent() {
		XUserAgent ua = new XUserAgent();
		String manf = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		ua.setDevice(manf + "-" + model);

		StringBuilder sb = new StringBuilder();
		sb.append(manf).append("-").append(model);
		ua.setOs("Android");
		ua.setVersion(android.os.Build.VERSION.RELEASE);

		Gson gson = new Gson();
		String json = gson.toJson(ua);
		String encoded = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
		editor.putString(keyUserAgent, encoded).apply();

	}

	public String getProfileName() {
		return prefs.getString(keyProfileName, null);
	}

	public void saveXProfile(String ageGroup) {
		XUserProfile up = new XUserProfile();
		// Drops the word years and surrounding spaces, e.g. "3-5 years" becomes "3-5"; the country
		// is always the same fixed value.
		up.setAgeGroup(ageGroup.replace("years", "").trim());
		up.setCountry("United States");

		Gson gson = new Gson();
		String json = gson.toJson(up);
		// NO_WRAP keeps the encoded string on one line.
		String encoded = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
		editor.putString(keyXProfile, encoded).apply();
	}

	/**
	 * Removes and returns the first id, e.g. a stored "7|9|12" returns "7" and leaves "9|12".
	 */
	public String popConvoId() {
		// An empty stored string splits into one empty element, so an empty list returns "" rather
		// than null.
		String[] ids = prefs.getString("convo-ids", "").split("\\|");
		if (ids.length > 0) {
			String rval = ids[0];

			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (int j = 1; j < ids.length; ++j) {
				if (i > 0) {
					sb.append("|");
				}
				sb.append(ids[j]);
				++i;
			}
			editor.putString("convo-ids", sb.toString()).apply();
			return rval;
		}

		return null;
	}

	public String getPersonEmail() {
		return prefs.getString(keyPersonEmail, null);
	}

	public String getDisplayName() {
		return getProfileName();
	}

	public Profile getProfileById(long profileId) {
		return profileStore.getProfile(profileId);
	}

	@Deprecated
	public String getProfileList() {
		return prefs.getString(keyProfileList, null);
	}

	public void setProfileDirty(boolean isDirty) {
		editor.putBoolean(keyProfileDirty, isDirty).apply();
	}

	public Long getApiKeyFetchVersion() {
		// Returns -1 when no version has been stored.
		return prefs.getLong(keyApiKeyFetchVersion, -1);
	}

	public Long getProfileId() {
		return prefs.getLong(keyProfileId, 0);
	}

	public void setSearchOption(boolean isSearchOn) {
		editor.putBoolean(keySearchOption, isSearchOn).apply();
	}

	public boolean isApiPermitted() {
		// Unlike most flags here, this one and isSearchOption default to true when never set.
		return prefs.getBoolean(keyApiPermitted, true);
	}

	public void setSignUp(boolean isSignUp) {
		editor.putBoolean(keySignUp, isSignUp).apply();
	}

	public boolean isSearchOption() {
		return prefs.getBoolean(keySearchOption, true);
	}

	public long getCategoryConvoIdx() {
		return prefs.getLong(keyCategoryConvoIdx, -1);

	}

	public String getSpeechApiKey() {
		return prefs.getString(keySpeechApiKey, "");

	}

	public void setSpeechApiKey(String value) {
		editor.putString(keySpeechApiKey, value).apply();
	}

	/**
	 * Rebuilds the cursor saved by saveSearchParams, always paging in the next direction.
	 */
	public SearchParams getSearchParams() {
		SearchParams sp = new SearchParams();
		sp.setPaginationDirection(PaginationDirection.next);
		sp.setPaginationParams(new PaginationParams());
		sp.getPaginationParams().setUrl(prefs.getString("convo-search-url", ""));

		if (prefs.getString("convo-search-token", null) != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tokenValue", prefs.getString("convo-search-token", null));
			sp.getPaginationParams().setNextPageToken(map);
		} else {
			// With no stored token, a blank SearchParams replaces the one built above, so the
			// stored url and the direction are not returned.
			sp = new SearchParams();
		}

		return sp;
	}

	public void setSubscribed(Boolean isSubscribed) {
		editor.putBoolean(keyIsSubscribed, isSubscribed).apply();

	}

	public Long getCountryId() {
		return prefs.getLong(keyCountryId, 0);
	}

	public void setSubscriptionOn(boolean isSubscriptionOn) {
		editor.putBoolean(keySubscriptionOn, isSubscriptionOn).apply();

	}
	
	/**
	 * Assembles a profile from the flat keys instead of ProfileStore; allowYoutube mirrors the
	 * search option.
	 */
	@Deprecated
	public Profile getProfile() {

		Profile profile = new Profile();
		profile.setId(getProfileId());
		profile.setName(getProfileName());
		profile.setAgeRangeId(getAgeRange());
		profile.setTimeLimit(getTimeLimit());
		profile.setAllowYoutube(isSearchOption());
		profile.setCountryId(getCountryId());
		profile.setTrackerOn(isTrackerOn());
		profile.setProfileIconUrl(getProfileIcon());

		return profile;
	}

	public void setTtsStatus(boolean isTtsStatus) {
		editor.putBoolean(keyTtsStatus, isTtsStatus).apply();

	}

	@Deprecated
	public Profile getCurrentProfile() {
		return currentProfile;
	}

	public void setTimeUp(boolean isTimesUp) {
		editor.putBoolean("key_times_up", isTimesUp).apply();

	}

	public void setTimerOn(boolean isTimerOn) {
		editor.putBoolean(keyTimerOn, isTimerOn).apply();
	}

	public void setTrackerOn(boolean isTrackerOn) {
		editor.putBoolean(keyTrackerOn, isTrackerOn).apply();
	}

	public boolean isScoreLocked() {
		return prefs.getBoolean(keyScoreLocked, false);
	}

	public boolean isScoreEnabled() {
		// Defaults to true, while isScoreLocked defaults to false.
		return prefs.getBoolean(keyScoreEnabled, true);
	}

	/**
	 * Drops the cached profile list and its load time; the other keys stay.
	 */
	public void clearCache() {
		editor.remove(keyProfileList).remove(keyLastLoadedTime).apply();
	}

}
