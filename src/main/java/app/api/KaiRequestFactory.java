/*
 * Builds, without running them, SynchronousHttpRequest objects for the account, login, profile,
 * subscription and privacy endpoints. Each method puts its arguments into a map that becomes the
 * request body, picks the class the reply is parsed into, and returns the request for the caller
 * to execute. Profile-scoped calls also attach headers that HeaderInterceptor builds from the
 * profile stored in AppPreferences under the given id. The factory keeps no state besides its URL
 * strings, so the methods can be called in any order.
 */
package app.api;

import com.belvilio.android.framework.http.PostType;
import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.CheckCredentialsResponse;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.requests.LogoutResponse;
import com.belvilio.kai.corella.responses.AllSubscriptionPlanResponse;
import com.belvilio.kai.corella.responses.ChangePasswordResponse;
import com.belvilio.kai.corella.responses.CheckSubscriptionValidityResponse;
import com.belvilio.kai.corella.responses.CurrentSubscriptionResponse;
import com.belvilio.kai.corella.responses.DeleteAccountResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.ResetUsageResponse;
import com.belvilio.kai.corella.responses.SubscriptionPurchaseResponse;
import com.belvilio.kai.corella.responses.SuccessResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.ProfileOperationResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;

import app.network.HeaderInterceptor;
import app.prefs.AppPreferences;

import java.util.HashMap;

public class KaiRequestFactory {

    /**
     * Each URL is concatenated from baseUrl once, when an instance is built, in declaration order,
     * so editing baseUrl afterwards leaves the derived URLs unchanged. Every instance holds its
     * own copies.
     */
    private String baseUrl = "https://backend.example/pub";
    private String loginUrl = baseUrl + "/login/process";
    private String signupUrl = baseUrl + "/signup/process";
    private String updateProfileUrl =  baseUrl + "/api/restricted/profile/update";
    private String listProfilesUrl = baseUrl + "/api/restricted/profile/list";
    private String createDefaultProfileUrl = baseUrl + "/api/restricted/profile/create-default";
    private String updateProfileV2Url =  baseUrl + "/api/restricted/profile/update-v2";
    private String recoverUrl = baseUrl + "/recover/process";
    private String submitPasswordUrl = baseUrl + "/recover/submit-password";
    private String checkCredentialsUrl = baseUrl + "/api/restricted/account/check-credentials";
    private String userDetailsUrl = baseUrl + "/api/restricted/account/user-details";
    private String updateCredentialsUrl = baseUrl + "/api/restricted/account/update-credentials";
    private String updateNameUrl = baseUrl + "/api/restricted/account/update-name";
    private String checkSubscriptionUrl = baseUrl + "/api/restricted/payment/check-subscription";
    private String subscriptionProductsUrl = baseUrl + "/api/restricted/payment/get-subscription-products/ANDROID";
    private String checkSubscriptionValidityUrl = baseUrl + "/api/restricted/payment/check-subscription-validity";
    private String purchaseUrl = baseUrl + "/api/restricted/payment/purchase";
    private String accountLoginUrl = baseUrl + "/account-login/process";
    private String logoutUrl = baseUrl + "/api/restricted/account/logout/current";

    private String clearHistoryUrl = baseUrl + "/api/restricted/search-suggestion/clear-history";
    private String deleteUsageUrl = baseUrl + "/api/restricted/privacy/deleteUsage";
    private String deleteAccountUrl = baseUrl + "/api/restricted/privacy/deleteAccount";
    private String deleteProfileUrl = baseUrl + "/api/restricted/privacy/deleteProfile";

    /**
     * A null purchase token is still put into the map and sent.
     */
    public SynchronousHttpRequest<CheckSubscriptionValidityResponse> checkSubscriptionValidity(String purchaseToken) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("purchaseToken", purchaseToken);
        SynchronousHttpRequest<CheckSubscriptionValidityResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, checkSubscriptionValidityUrl, CheckSubscriptionValidityResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }


    /**
     * The id is always sent; name and icon URL are sent only when non-null and non-empty, so an
     * empty name is left out of the body rather than sent blank. The headers come from the stored
     * profile with the same id, not from the profile object passed in.
     */
    public SynchronousHttpRequest<SingleProfileResponse> updateProfileNameAndIcon(Profile profile) {

        HashMap<String, Object> jsonParams = new HashMap<>();

        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        jsonParams.put("id", profile.getId());

        if(profile.getName() != null && !profile.getName().isEmpty()) {
            jsonParams.put("name", profile.getName());
        }

        if(profile.getProfileIconUrl() != null && !profile.getProfileIconUrl().isEmpty()) {
            jsonParams.put("profileIconUrl", profile.getProfileIconUrl());
        }

        SynchronousHttpRequest<SingleProfileResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updateProfileV2Url, SingleProfileResponse.class, jsonParams, headers);

        request.setPostType(PostType.JSON);
        return request;
    }


    /**
     * This method never calls setPostType, so the body uses the request class's default post type
     * instead of JSON; recoverPassword and signUp work the same way.
     */
    public SynchronousHttpRequest<ReferenceResponse> accountLogin(String username, String password) {

        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("username", username);
        jsonParams.put("password", password);

        SynchronousHttpRequest<ReferenceResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, accountLoginUrl, ReferenceResponse.class, jsonParams);

        return request;
    }

    /**
     * The resource path is appended to baseUrl with no separator, so it must carry its own leading
     * slash: "/abc" gives baseUrl + "/abc". The source key is always the fixed string "fcm".
     */
    public SynchronousHttpRequest<LoginResponse> loginWithCode(String resource, String code, String token) {

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("code", code);
        jsonParams.put("source", "fcm");
        jsonParams.put("token", token);

        SynchronousHttpRequest<LoginResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, baseUrl+ resource, LoginResponse.class, jsonParams);

        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * The filter flag and birthYearMonth are put into the body unconditionally, so a null Boolean
     * or a null birth value goes out as a null entry. The target is the same v2 endpoint that
     * updateProfileNameAndIcon uses.
     */
    public SynchronousHttpRequest<SingleProfileResponse> updateProfileAgeFilter(Profile profile, Boolean ageFilterStatus) {

        HashMap<String, Object> jsonParams = new HashMap<>();

        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        jsonParams.put("id", profile.getId());
        jsonParams.put("useAgeFilter", ageFilterStatus);
        jsonParams.put("birthYearMonth", profile.getBirthYearMonth());

        SynchronousHttpRequest<SingleProfileResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updateProfileV2Url, SingleProfileResponse.class, jsonParams, headers);

        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Like every GET in this class, this passes null for the parameter map.
     */
    public SynchronousHttpRequest<AllProfileResponse> listProfiles() {

        SynchronousHttpRequest<AllProfileResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, listProfilesUrl, AllProfileResponse.class, null);

        return request;
    }

    public SynchronousHttpRequest<AllSubscriptionPlanResponse> listSubscriptionPlans() {

        SynchronousHttpRequest<AllSubscriptionPlanResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, subscriptionProductsUrl, AllSubscriptionPlanResponse.class, null);

        return request;
    }


    /**
     * Only the new password goes into the body; no profile headers are attached.
     */
    public SynchronousHttpRequest<ChangePasswordResponse> changePassword(String newPassword) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("password", newPassword);

        SynchronousHttpRequest<ChangePasswordResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updateCredentialsUrl, ChangePasswordResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<CheckCredentialsResponse> checkCredentials(String password) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("password", password);

        SynchronousHttpRequest<CheckCredentialsResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, checkCredentialsUrl, CheckCredentialsResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Sends an empty JSON map with no fields and parses the reply as a single profile.
     */
    public SynchronousHttpRequest<SingleProfileResponse> createDefaultProfile() {
        HashMap<String, Object> jsonParams = new HashMap<>();
        SynchronousHttpRequest<SingleProfileResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, createDefaultProfileUrl, SingleProfileResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<CurrentSubscriptionResponse> getCurrentSubscription() {
        SynchronousHttpRequest<CurrentSubscriptionResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, checkSubscriptionUrl, CurrentSubscriptionResponse.class, null);
        return request;
    }

    /**
     * The body is empty, so no account identifier is sent in it.
     */
    public SynchronousHttpRequest<DeleteAccountResponse> deleteAccount() {
        HashMap<String, Object> jsonParams = new HashMap<>();
        SynchronousHttpRequest<DeleteAccountResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, deleteAccountUrl, DeleteAccountResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * The profile to delete is identified only by the headers built from its stored record, and
     * the body is empty. The reply is parsed with DeleteAccountResponse.
     */
    public SynchronousHttpRequest<DeleteAccountResponse> deleteProfile(long id) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(id));

        SynchronousHttpRequest<DeleteAccountResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, deleteProfileUrl, DeleteAccountResponse.class, jsonParams, headers);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Unlike the v2 methods above, this uses the older update endpoint, sends all six fields
     * whether or not they are null, and attaches no profile headers.
     */
    public SynchronousHttpRequest<ProfileOperationResponse> updateProfile(Profile profile) {
        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("id", profile.getId());
        jsonParams.put("name", profile.getName());
        jsonParams.put("timeLimit", profile.getTimeLimit());
        jsonParams.put("ageRangeId", profile.getAgeRangeId());
        jsonParams.put("allowYoutube", profile.isAllowYoutube());
        jsonParams.put("countryId", profile.getCountryId());

        SynchronousHttpRequest<ProfileOperationResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updateProfileUrl, ProfileOperationResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Posts an empty JSON body to the logout endpoint for the current session.
     */
    public SynchronousHttpRequest<LogoutResponse> logout() {
        HashMap<String, Object> jsonParams = new HashMap<>();
        SynchronousHttpRequest<LogoutResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, logoutUrl, LogoutResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<PersonResponse> getUserDetails() {
        SynchronousHttpRequest<PersonResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, userDetailsUrl, PersonResponse.class, null);
        return request;
    }

    /**
     * Sends a GET to baseUrl plus the given resource, which, as in loginWithCode, needs its own
     * leading slash.
     */
    public SynchronousHttpRequest<ReferenceResponse> fetchReference(String resource) {
        SynchronousHttpRequest<ReferenceResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, baseUrl + resource, ReferenceResponse.class, null);
        return request;
    }

    /**
     * previousToken is put in even when it is null, and the platform literal matches the ANDROID
     * segment of subscriptionProductsUrl.
     */
    public SynchronousHttpRequest<SubscriptionPurchaseResponse> purchaseSubscription(String token, String previousToken, String sku) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("token", token);
        jsonParams.put("previousToken", previousToken);
        jsonParams.put("subscriptionId", sku);
        jsonParams.put("platform", "ANDROID");

        SynchronousHttpRequest<SubscriptionPurchaseResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, purchaseUrl, SubscriptionPurchaseResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Posts the username without a JSON post type and parses the reply as a ReferenceResponse.
     */
    public SynchronousHttpRequest<ReferenceResponse> recoverPassword(String username) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("username", username);

        SynchronousHttpRequest<ReferenceResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, recoverUrl, ReferenceResponse.class, jsonParams);
        return request;
    }

    /**
     * Uses the same header scheme as deleteProfile: the profile is chosen by headers built from
     * its stored record, and the JSON body is empty.
     */
    public SynchronousHttpRequest<SuccessResponse> clearSearchHistory(long profileId) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profileId));

        SynchronousHttpRequest<SuccessResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, clearHistoryUrl, SuccessResponse.class, jsonParams, headers);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Posts an empty JSON body to the delete-usage endpoint without profile headers.
     */
    public SynchronousHttpRequest<ResetUsageResponse> resetUsage() {
        HashMap<String, Object> jsonParams = new HashMap<>();
        SynchronousHttpRequest<ResetUsageResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, deleteUsageUrl, ResetUsageResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }


    /**
     * Sends only the password; the target is the caller's resource path appended directly to
     * baseUrl.
     */
    public SynchronousHttpRequest<LoginResponse> loginWithPassword(String resource, String password) {

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("password", password);

        SynchronousHttpRequest<LoginResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, baseUrl + resource, LoginResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Posts name and email without a JSON post type and parses the reply as a ReferenceResponse.
     */
    public SynchronousHttpRequest<ReferenceResponse> signUp(String name, String email) {

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("name", name);
        jsonParams.put("email", email);

        SynchronousHttpRequest<ReferenceResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, signupUrl, ReferenceResponse.class, jsonParams);

        return request;
    }

    /**
     * The reply is parsed as PersonResponse, the same type that getUserDetails returns.
     */
    public SynchronousHttpRequest<PersonResponse> updateName(String name) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("name", name);

        SynchronousHttpRequest<PersonResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updateNameUrl, PersonResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Posts to the fixed submit-password URL, while loginWithPassword takes its URL from the
     * caller; both parse the reply as a LoginResponse.
     */
    public SynchronousHttpRequest<LoginResponse> submitPassword(String password) {

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("password", password);

        SynchronousHttpRequest<LoginResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, submitPasswordUrl, LoginResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Sends the same body as loginWithCode, with verificationId under the token key, but parses
     * the reply as a ReferenceResponse instead of a LoginResponse.
     */
    public SynchronousHttpRequest<ReferenceResponse> verifyLoginCode(String resource, String code, String verificationId) {

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("code", code);
        jsonParams.put("source", "fcm");
        jsonParams.put("token", verificationId);

        SynchronousHttpRequest<ReferenceResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, baseUrl + resource, ReferenceResponse.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }
}
