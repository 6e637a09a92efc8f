/*
 * Tracks how long content is watched in a fragment and turns qualifying watches into reward
 * requests. A WatchTimer is resumed and paused by the fragment's lifecycle once startObserving is
 * called; submitWatch stops it and asks CatalogViewModel for related results. The observer on the
 * view model's results saves the returned reward and total score in the activity's private
 * preferences before calling the listener, and showReward then picks which achievement screen, if
 * any, to show.
 */
package app.util;

import app.screens.CertificateAchievementFragment;
import app.screens.ScoreNotificationFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import app.viewmodels.CatalogViewModel;

import com.google.gson.Gson;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.reward.RewardAnnouncement;
import com.belvilio.kai.corella.models.reward.RewardItem;
import com.belvilio.kai.corella.responses.reward.RewardAnnouncementResponse;
import com.belvilio.kai.corella.responses.reward.RewardCertificateResponse;
import com.belvilio.kai.corella.responses.reward.RewardResponse;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class RewardPresenter {

    private Fragment fragment;
    private WatchTimer watchTimer;
    /**
     * Runs for every result the view model publishes, including the featured fetch from
     * setListener; it always clears busy, and when a result has neither a response nor an error
     * the listener is not called.
     */
    private Observer responseObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            busy = false;
            Object rewardResponse = response.response;
            if (rewardResponse != null) {
                // A certificate response always overwrites the stored reward, while an
                // announcement response stores its item only when present; both replace the stored
                // total score.
                if (rewardResponse instanceof RewardCertificateResponse) {
                    RewardCertificateResponse certificateResponse = (RewardCertificateResponse) rewardResponse;
                    saveReward(certificateResponse.reward.certificate);
                    saveScore(certificateResponse.reward.totalScore);
                    if (listener != null) {
                        listener.onReward(certificateResponse);
                    }
                } else if (rewardResponse instanceof RewardAnnouncementResponse) {
                    RewardAnnouncementResponse certificateResponse = (RewardAnnouncementResponse) rewardResponse;
                    if (certificateResponse.reward.announcement != null) {
                        saveReward(certificateResponse.reward.announcement);
                    }
                    saveScore(certificateResponse.reward.totalScore);
                    if (listener != null) {
                        listener.onReward(certificateResponse);
                    }
                }
            } else if (response.errorResponse != null) {
                if (listener != null) {
                    listener.onError(response.errorResponse.message);
                }
            }
        }
    };
    private final LifecycleHook lifecycleObserver = new LifecycleHook();
    private final Lifecycle lifecycle;
    private CatalogViewModel viewModel;
    private SharedPreferences prefs;
    private boolean busy;
    private RewardListener listener;

    public RewardPresenter(Fragment fragment) {
        this.fragment = fragment;
        this.lifecycle = fragment.getLifecycle();
        this.watchTimer = new WatchTimer();
        // The view model is scoped to the fragment and observed with the fragment as lifecycle
        // owner, so results stop arriving once it is destroyed.
        this.viewModel = ViewModelProviders.of(fragment).get(CatalogViewModel.class);
        this.viewModel.getResults().observe(fragment, responseObserver);
        // Activity.getPreferences uses a file private to the activity, so stored rewards are
        // shared by every presenter in that activity.
        this.prefs = fragment.getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    private void saveReward(RewardItem reward) {
        Gson gson = new Gson();
        prefs.edit()
            .putString("reward_item", gson.toJson(reward, RewardItem.class))
            .apply();
    }

    private void saveScore(int totalScore) {
        prefs.edit()
            .putInt("score_total", totalScore)
            .apply();
    }

    public RewardItem loadReward() {
        Gson gson = new Gson();
        return gson.fromJson(prefs.getString("reward_item", ""), RewardItem.class);
    }

    /**
     * Besides storing the listener, this starts a featured fetch whose result reaches the listener
     * through the same observer.
     */
    public void setListener(RewardListener listener) {
        this.listener = listener;
        viewModel.fetchFeatured();
    }

    public int getScore() {
        return prefs.getInt("score_total", 0);
    }

    public void startObserving() {
        lifecycle.addObserver(lifecycleObserver);
    }

    /**
     * Returns false without changing anything while a request is pending. Otherwise watches of 60
     * seconds or more send a copy of the content carrying the watched seconds, plus the timer's
     * duration and an Education category if it has no total duration; shorter ones report
     * low_duration and clear busy. Either way the next watch uses a new WatchTimer.
     */
    public boolean submitWatch(Content content, RewardListener listener) {
        boolean success = false;
        if (!busy) {
            busy = true;
            this.listener = listener;
            watchTimer.stop();
            if (watchTimer.getWatchSeconds() >= 60) {
                Content watchedContent = content.clone();
                watchedContent.setWatchDuration(watchTimer.getWatchSeconds());
                if (watchedContent.getTotalDuration() == 0) {
                    watchedContent.setTotalDuration(watchTimer.getWatchDuration());
                    watchedContent.setOriginCategory("Education");
                }
                viewModel.fetchRelated(watchedContent);
                success = true;
            } else {
                listener.onError("low_duration");
                busy = false;
            }

            watchTimer = new WatchTimer();
        }

        return success;
    }

    /**
     * Every branch either registers callback to run when the shown screen is dismissed or calls it
     * at once: an announcement item shows the certificate screen, otherwise a positive lastScore
     * shows the score notification, and zero or less goes straight to callback.
     */
    public void showReward(RewardAnnouncementResponse rewardResponse, DashboardActivity dashboardActivity, AppServices services, RewardCallback callback) {
        RewardAnnouncement reward = rewardResponse.reward;
        RewardItem certificate = reward.announcement;
        if (certificate != null) {
            Bundle args = new Bundle();
            args.putString(CertificateAchievementFragment.EXTRA_NAME, services.getPreferences().getActiveProfile().getName());
            args.putString(CertificateAchievementFragment.EXTRA_CERTIFICATE_URL, certificate.previewImage);
            dashboardActivity.showCertificateAchievementFragment(args).setDismissCallback(callback::callback);
        } else {
            if (reward.lastScore > 0) {
                Bundle args = new Bundle();
                args.putString(ScoreNotificationFragment.KEY_CURRENT_SCORE, Integer.toString(rewardResponse.reward.lastScore));
                args.putString(ScoreNotificationFragment.KEY_TOTAL_SCORE, Integer.toString(rewardResponse.reward.totalScore));
                args.putString(ScoreNotificationFragment.KEY_NAME, services.getPreferences().getActiveProfile().getName());
                dashboardActivity.showScoreNotificationFragment(args).setDismissListener(callback::callback);
            } else {
                callback.callback();
            }
        }
    }

    public void resumeTimer() {
        watchTimer.start();
    }

    public void pauseTimer() {
        watchTimer.stop();
    }

    public void stopObserving() {
        lifecycle.removeObserver(lifecycleObserver);
    }

    public interface RewardCallback {
        void callback();
    }

    public interface RewardListener {

        void onError(String message);

        void onReward(RewardResponse value);
    }

    /**
     * Added and removed by startObserving and stopObserving; an observer added while the fragment
     * is already resumed receives ON_RESUME right away.
     */
    private class LifecycleHook implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void connectListener() {
            resumeTimer();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void disconnectListener() {
            pauseTimer();
        }
    }
}
