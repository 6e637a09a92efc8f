/*
 * Adds client and profile headers to each outgoing OkHttp request. intercept adds the stored user
 * agent when present, then the app version. It adds the profile headers only if the request has no
 * X-User-Profile yet, so headers a caller set itself are not doubled. buildProfileHeaders computes
 * the same profile values as a map instead of writing them to a builder.
 */
package app.network;

import app.prefs.AppPreferences;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

public class HeaderInterceptor implements Interceptor {

  private String appVersion;

  public HeaderInterceptor(String appVersion) {
    this.appVersion = appVersion;
  }

  public static HashMap<String, String> buildProfileHeaders(Profile activeProfile){
    HashMap<String, String> headers = new HashMap<>();
    // With no active profile, the id, country and age range stay 0 and the profile header is
    // empty.
    long id = 0 , countryId =0,ageRangeId =0;
    String profileJson = "";

    if (activeProfile != null) {
      id = activeProfile.getId();
      profileJson = AppPreferences.getInstance().getXProfile();
      countryId = activeProfile.getCountryId();
      ageRangeId = activeProfile.getAgeRangeId();
    }
    headers.put("X-User-Profile", profileJson);
    headers.put("X-PROFILE-ID", "" + id);

    // Without a token, the country falls back to 3 and the age range to 0, whatever the profile
    // holds. With a token, the profile's own values are sent; for example, country id 7 gives
    // X-COUNTRY-ID 7.
    if(NAuth.getInstance().isTokenAvailable())
      headers.put("X-COUNTRY-ID", "" + countryId);
    else
      headers.put("X-COUNTRY-ID", "3");

    if(NAuth.getInstance().isTokenAvailable())
      headers.put("X-AGE-RANGE-ID", "" + ageRangeId);
    else
      headers.put("X-AGE-RANGE-ID", "" + 0);

    return headers;
  }

  /**
   * Same values as buildProfileHeaders, but written to the request builder. Because addHeader
   * appends, intercept calls this only when the request has no profile header.
   */
  private void addProfileHeaders(Request.Builder builder, Profile activeProfile) {
    long id = 0 , countryId =0,ageRangeId =0;
    String profileJson = "";

    if (activeProfile != null) {
      id = activeProfile.getId();
      profileJson = AppPreferences.getInstance().getXProfile();
      countryId = activeProfile.getCountryId();
      ageRangeId = activeProfile.getAgeRangeId();
    }
    builder.addHeader("X-User-Profile", profileJson);
    builder.addHeader("X-PROFILE-ID", "" + id);

    if(NAuth.getInstance().isTokenAvailable())
      builder.addHeader("X-COUNTRY-ID", "" + countryId);
    else
      builder.addHeader("X-COUNTRY-ID", "3");

    if(NAuth.getInstance().isTokenAvailable())
      builder.addHeader("X-AGE-RANGE-ID", "" + ageRangeId);
    else
      builder.addHeader("X-AGE-RANGE-ID", "" + 0);
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request.Builder builder =  chain.request().newBuilder();

    String ua = AppPreferences.getInstance().getUserAgent();
    if (ua != null) {
      builder.addHeader("X-User-Agent", ua);
    }

    builder.addHeader("X-App-Version", appVersion);

    if(chain.request().header("X-User-Profile")==null){
      addProfileHeaders(builder, AppPreferences.getInstance().getActiveProfile());
    }

    return chain.proceed(builder.build());
  }

}
