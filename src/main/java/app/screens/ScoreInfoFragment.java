/*
 * Score info screen whose whole root container acts as a back button. On becoming visible it
 * passes the dashboard an action code chosen by whether the session is active, and it calls
 * disableSecurity only when created fresh.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvilio.kai.R;

public class ScoreInfoFragment extends BaseScoreFragment implements View.OnClickListener {

    @Override
    protected void applyScoreState() {
        // An active session selects action 6, otherwise 0; the base class calls this after turning
        // off night mode each time the screen is shown.
        if (diManager.session().isActive()) {
            getDashboardActivity().handleAction(6);
        } else {
            getDashboardActivity().handleAction(0);
        }
    }

    @Override
    protected String getScreenTag() {
        return "Score Info View";
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onClick(View view) {
        // Only the root container has this listener, so a tap anywhere on it goes back.
        switch (view.getId()) {
            case R.id.root_container:
                getDashboardActivity().goBack();
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored from saved state, so only a fresh instance makes this call.
        if (savedInstanceState == null) {
            disableSecurity();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.root_container).setOnClickListener(this);
    }



}
