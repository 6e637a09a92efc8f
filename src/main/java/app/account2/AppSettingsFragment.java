/*
 * Builds the parental settings screen with two switches, each of which also flips when its whole
 * row is tapped.
 */
package app.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.prefs.AppPreferences;
import app.screens.BaseScreenFragment;

import com.belvilio.kai.R;

/**
 * Parental app settings: the music switch and the spoken-answer (TTS) switch, which is stored in
 * preferences.
 */
public class AppSettingsFragment extends BaseScreenFragment {
    private SwitchCompat musicToggle;
    private SwitchCompat speechTtsToggle;

    @Override
    public String getScreenTag() {
        return "App Settings View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_app_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.app_settings));

        musicToggle = view.findViewById(R.id.music_toggle);
        // Tapping anywhere in the row flips the music switch as if it had been touched directly.
        view.findViewById(R.id.contentContainer).setOnClickListener(v -> musicToggle.setChecked(!musicToggle.isChecked()));

        speechTtsToggle = view.findViewById(R.id.speechTTSToggle);
        // Set from the stored value before the listener is attached, so showing the screen writes
        // nothing back.
        speechTtsToggle.setChecked(AppPreferences.getInstance().isTtsStatus());
        // Each change is written straight to preferences; there is no separate save step.
        speechTtsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.getInstance().setTtsStatus(isChecked));
        // The row goes through setChecked, which fires the change listener above, so a row tap is
        // stored just like a tap on the switch.
        view.findViewById(R.id.speechTTSContainer).setOnClickListener(v -> speechTtsToggle.setChecked(!speechTtsToggle.isChecked()));
    }
}
