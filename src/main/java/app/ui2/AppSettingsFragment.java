/*
 * Builds an app settings screen with a music switch and a speech (TTS) switch, where tapping a
 * row's container flips the matching switch. The speech switch is loaded from diManager's
 * preferences in onViewCreated, and each later change is written back to them; the music switch's
 * change listener does nothing. logWindowInsets pads the toolbar down by the top inset and pads
 * the content sideways. The back view and the toolbar's home item both return through the
 * dashboard activity.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.belvilio.kai.R;

public class AppSettingsFragment extends OrientationFragment implements View.OnClickListener {
    private TextView titleView;
    private Toolbar toolbar;
    private View contentContainer;
    private SwitchCompat musicToggle;
    private SwitchCompat speechTtsToggle;
    private View speechTtsContainer;

    /**
     * A tap on the content container counts as a tap on the music switch. It inverts the switch's
     * current state.
     */
    private void onContentContainerClicked(View contentView) {
        musicToggle.setChecked(!musicToggle.isChecked());
    }

    private static void onMusicToggled(CompoundButton buttonView, boolean value) {
    }

    private void onSpeechTtsContainerClicked(View speechTtsView) {
        speechTtsToggle.setChecked(!speechTtsToggle.isChecked());
        // setChecked has just changed the state, so onSpeechTtsToggled has already stored the same
        // value. The preference is written by both paths.
        diManager.getPreferences().setTtsStatus(speechTtsToggle.isChecked());
    }

    private void onSpeechTtsToggled(CompoundButton buttonView, boolean value) {
        diManager.getPreferences().setTtsStatus(value);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View fragmentRoot, @Nullable Bundle savedInstanceState) {
        //setup toolbar
        toolbar = fragmentRoot.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The toolbar is installed as the support action bar before the base setup runs and
        // returns its action bar.
        ActionBar actionBar = super.setupActionBar(fragmentRoot, savedInstanceState);

        return actionBar;
    }

    @Override
    protected String getScreenTag() {
        return "App Settings View";
    }

    @Override
    protected void hideProgress() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getDashboardActivity().goBack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_app_settings, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        // The home branch navigates back but does not report the item as handled, so the base
        // class still receives it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentContainer = view.findViewById(R.id.contentContainer);
        titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.app_settings);
        contentContainer.setOnClickListener(clickedView -> onContentContainerClicked(clickedView));

        musicToggle = view.findViewById(R.id.music_toggle);
        musicToggle.setOnCheckedChangeListener(((buttonView, isChecked) -> onMusicToggled(buttonView, isChecked)));

        speechTtsContainer = view.findViewById(R.id.speechTTSContainer);
        speechTtsContainer.setOnClickListener(clickedView -> onSpeechTtsContainerClicked(clickedView));

        speechTtsToggle = view.findViewById(R.id.speechTTSToggle);
        // The stored value is applied before the listener is attached on the next line, so seeding
        // the switch writes nothing back to preferences.
        speechTtsToggle.setChecked(diManager.getPreferences().isTtsStatus());
        speechTtsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSpeechTtsToggled(buttonView, isChecked));
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int orientation) {
        super.logWindowInsets(left, top, right, bottom, orientation);

        // Both views stay null until onViewCreated binds them. Insets delivered before that are
        // skipped for the unbound view.
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }
        if (contentContainer != null) {
            // left is used as the left padding here, and right as the right
            // padding.
            contentContainer.setPadding(left, 0, right, 0);
        }
    }
}
