/*
 * Reads session state back from each response after the request has run. A 403 logs the user out
 * by clearing auth, preferences and cookies, then opens DashboardActivity. A 402 updates the
 * subscription and API permit flags. Otherwise, when X-PROFILE-ID matches the active profile, it
 * stores the subscription, age range, country and timer values. Every apply method except
 * applyAgeRange changes stored values only while a token is available, and timer changes and
 * denied permits are broadcast locally.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.events.ActiveFlag;
import app.log.Logger;
import app.prefs.AppPreferences;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.HttpClient;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class SessionInterceptor implements Interceptor {

    private Logger log = Logger.forClass(SessionInterceptor.class);

    private boolean trackerOn = false;

    private Context context;

    public SessionInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Maps the header to a label: 0 becomes Everyone, and a value n from 1 up picks ranges[n - 1],
     * so 2 gives 6-8. A missing header reads as 0.
     */
    private void applyAgeRange(Response response) {
        String[] ranges = {"4-6", "6-8"};
        String age_range_id = response.header("X-AGE-RANGE-ID", "0");
        if (!age_range_id.isEmpty()) {
            long ageId=Long.parseLong(age_range_id);
            String ageRange;
            if(ageId==0){
                ageRange="Everyone";
            }else{
                ageRange = ranges[Integer.parseInt(age_range_id) - 1];
            }
            AppPreferences.getInstance().setAgeRange(ageId, ageRange);
        }
    }

    /**
     * Stores the permit only when it changes, but sends a subscription update broadcast on every
     * denied permit, not just on a change.
     */
    private synchronized void applyPermit(boolean permit) {
        if (NAuth.getInstance().isTokenAvailable()) {
            if (permit != AppPreferences.getInstance().isApiPermitted()) {
                AppPreferences.getInstance().setApiPermitted(permit);
            }
            if (!permit) {
                Intent intent = new Intent("action.subscription.update");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    private void applyCountry(Response response) {
        String countryId = response.header("X-COUNTRY-ID", "3");
        if (!countryId.isEmpty() && NAuth.getInstance().isTokenAvailable()) {
            AppPreferences.getInstance().setCountryId(Long.parseLong(countryId));
        }
    }

    private synchronized void applySubscription(boolean subscription) {
        if (NAuth.getInstance().isTokenAvailable()) {

            if (subscription != AppPreferences.getInstance().isSubscriptionOn()) {
                AppPreferences.getInstance().setSubscriptionOn(subscription);
            }
        }
    }

    /**
     * Only a real change is stored and broadcast, with the new state as X-TRACKER-ON, so repeated
     * responses carrying the same timer flag send nothing.
     */
    private synchronized void applyTimer(boolean on) {
        if (NAuth.getInstance().isTokenAvailable()) {
            if (on != AppPreferences.getInstance().isTimerOn()) {
                AppPreferences.getInstance().setTimerOn(on);
                Intent intent = new Intent("action.timer.update");
                intent.putExtra("X-TRACKER-ON", on);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request goes out first. Everything below reacts to its response, which is returned
        // on every path, the logout path included.
        Response response = chain.proceed(chain.request());
        log.debug("INTERCEPTOR", response.message() + " " + response.code());
        // A null context skips both status branches, which need it for the activity start or the
        // broadcast, and falls through to the profile check.
        if (context != null && response.code() == 403) {
            NAuth.getInstance().clear();
            AppPreferences.getInstance().clearPreferences();
            HttpClient.getInstance().clearCookies();
            AppPreferences.getInstance().saveUserAgent();

            // NEW_TASK is required here because the activity is started from a context that may
            // not be an activity.
            Intent intent = new Intent(context, DashboardActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("logout_success", true);
            context.startActivity(intent);
        } else if (context != null && response.code() == 402) {
            try {
                // Missing headers default to no subscription and a granted permit. Any exception
                // in either call is caught, so the response is still returned.
                applySubscription(
                        Boolean.parseBoolean(response.header("X-SUBSCRIPTION", "" + false)));
                applyPermit(
                        Boolean.parseBoolean(response.header("X-API-PERMIT", "" + true)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(response.header("X-PROFILE-ID"))) {
            long profileId = Long.valueOf(response.header("X-PROFILE-ID"));
            if (AppPreferences.getInstance().getActiveProfile() != null
                    && profileId == AppPreferences.getInstance()
                    .getActiveProfile()
                    .getId()) {

                applySubscription(Boolean.parseBoolean(
                        response.header("X-SUBSCRIPTION", "" + false)));
                applyAgeRange(response);
                applyCountry(response);
                try {
                    // A timer value above 0 turns the timer on: 1 means on, while 0 or a missing
                    // header means off. A non-numeric value throws, and the exception is caught
                    // here.
                    applyTimer(Integer.parseInt(response.header("X-TIMER-ON", "0")) > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response.newBuilder().build();
    }

    @Subscribe
    public void onTrackerStatusChangeEvent(ActiveFlag activeFlag) {
        this.trackerOn = activeFlag.isActive();
    }

}
