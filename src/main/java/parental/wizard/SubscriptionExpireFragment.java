/*
 * Shows the current profile's icon and name with a renew button and a tappable profile icon. Renew
 * opens subscription renewal and the icon opens the profile switcher, each after
 * UiHelper.debounceClick. Each time the screen becomes visible it dismisses dialog fragments,
 * forces sensor landscape, reloads the icon and labels it with the parental-controls string. If
 * the subscription is on, it then switches to the page fragment after 150 ms. The score-state
 * hooks are overridden: applying the state sends a fixed action to MainActivity, and updating it
 * does nothing.
 */
package parental.wizard;

import app.screens.GameScoreFragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;

public class SubscriptionExpireFragment extends GameScoreFragment {
    private String listenerTag;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_expire, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are bound here rather than in onViewCreated, and getView() is used on the
        // assumption that onCreateView returned a view.
        getView().findViewById(R.id.btn_renew).setOnClickListener(v -> onRenewClicked(v));

        // With no current profile the image and name keep their layout defaults, but the icon
        // still gets its click listener.
        if (diManager.getPreferences().getCurrentProfile() != null) {
            diManager.getImageLoader().loadImage(diManager.getPreferences().getCurrentProfile().getProfileIconUrl(), (ImageView) getView().findViewById(R.id.profile_img_dashboard), 0);
            ((TextView) getView().findViewById(R.id.tv_profile_name)).setText(diManager.getPreferences().getCurrentProfile().getName());
        }
        getView().findViewById(R.id.profile_img_dashboard).setOnClickListener(v -> onProfileIconClicked(v));
    }

    private void onRenewClicked(View view) {
        UiHelper.debounceClick(view, handler);
        getDashboardActivity().showSubscriptionRenewal();
    }

    private void onProfileIconClicked(View view) {
        UiHelper.debounceClick(view, handler);
        getDashboardActivity().showProfileSwitcher();
    }

    @Override
    public void onDestroy() {
        diManager.getAssetLoader().cancelLoad(listenerTag);
        super.onDestroy();
    }

    /**
     * Intentionally empty. This screen keeps no score state to update.
     */
    protected void updateScoreState() {
    }

    @Override
    protected void applyScoreState() {
        getDashboardActivity().handleAction(6);
    }

    /**
     * Empty override, since this screen registers no progress view to hide.
     */
    @Override
    protected void hideProgress() {

    }

    @Override
    protected String getScreenTag() {
        return "Subscription Expire View";
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            getDashboardActivity().dismissDialogFragments();
            // Locks the activity to landscape, in either direction by sensor, while this screen is
            // visible.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Unlike onActivityCreated, the name label here gets the parental-controls string
            // instead of the profile name.
            if (getView() != null && diManager.getPreferences().getCurrentProfile() != null) {
                diManager.getImageLoader().loadImage(diManager.getPreferences().getCurrentProfile().getProfileIconUrl(), (ImageView) getView().findViewById(R.id.profile_img_dashboard), 0);
                ((TextView) getView().findViewById(R.id.tv_profile_name)).setText(R.string.parental_controls);
            }
            if (diManager.getPreferences().isSubscriptionOn()) {
                // The 150 ms delay runs on the fragment's handler. The activity is re-fetched and
                // null-checked because the fragment may have detached by the time the delay ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = getDashboardActivity();
                        if (mainActivity != null) {
                            mainActivity.showPageFragment();
                        }
                    }
                }, 150);
            }
        }
    }
}
