/*
 * Typed search screen with autocomplete from SuggestionAdapter. Picking a suggestion or pressing
 * an editor action with text plays a click and asks the dashboard to show a message fragment with
 * that text. A fresh screen speaks a typing prompt, turns filtering on, clears the field and shows
 * the keyboard; a recreated one leaves filtering off and a second later adds SearchTextWatcher,
 * which turns it back on at the next edit. Hiding the screen closes the dropdown, stops speech and
 * hides the keyboard, and both the back arrow and the outer container go back.
 */
package app.screens;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.KaiSuggestion;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.views.autocomplete.KaiAutoCompleteTextView;

import app.suggest.SuggestionAdapter;
import app.speech.Phrases;
import app.util.SoundEffects;

import android.text.Editable;
import android.text.TextWatcher;

public class TextSearchFragment2 extends BaseScoreFragment {

    /**
     * Package-private so SearchTextWatcher can reach it through its owner.
     */
    KaiAutoCompleteTextView searchInput;
    private View searchContainer;
    private Toolbar toolbar;

    /**
     * A null tag means the base class never logs a screen view here.
     */
    @Override
    protected String getScreenTag() {
        return null;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            getDashboardActivity().resumeSession();
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            searchInput.dismissDropDown();
            getDashboardActivity().stopAllSpeech();
            diManager.getKeyboardHelper().hideV2(searchInput);
        }
    }

    /**
     * The toolbar becomes the support action bar with its title hidden, and its back icon goes
     * back through onNavigationClicked.
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View root, @Nullable Bundle savedInstanceState) {
        toolbar = root.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        return super.setupActionBar(root, savedInstanceState);
    }

    /**
     * The dropdown height is a share of the display height in integer math: a 1080 pixel height
     * gives 540 in portrait and 324 in landscape. It is set only on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            searchInput.setDropDownHeight(50 * height/100);
        } else {
            searchInput.setDropDownHeight(30 * height/100);
        }
    }

    /**
     * Sends action 0 to the dashboard.
     */
    @Override
    protected void applyScoreState() {
        getDashboardActivity().handleAction(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prompt is spoken only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            getDashboardActivity().speakAndShow(Phrases.TYPE_PROMPT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_search, container, false);
    }

    @Override
    public void onDestroy() {
        // Speech and the talking animation are stopped before the fragment goes away.
        getDashboardActivity().stopSpeakingAsync();
        getDashboardActivity().stopFrogTalking();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchContainer = view.findViewById(R.id.text_search_container);
        searchInput = view.findViewById(R.id.text_search);
        searchInput.setThreshold(0);
        searchInput.setCancelViewOverlap(view.findViewById(R.id.btn_cancel_txt));
        // Suggestions come from SuggestionAdapter, and searchInput shows the progress bar while
        // they load.
        searchInput.setAdapter(new SuggestionAdapter(this.getActivity()));
        searchInput.setLoadingIndicator(((ProgressBar) view.findViewById(R.id.pb_loading_indicator)));
        searchInput.setOnItemClickListener(this::onSuggestionClicked);
        searchInput.setOnEditorActionListener(this::onEditorAction);
        View cancelScreen = view.findViewById(R.id.text_search_view_container);
        // A tap on the outer container goes back, like the toolbar arrow.
        cancelScreen.setOnClickListener(this::onSearchContainerClicked);
        searchInput.requestFocus();
    }

    @Override
    protected void hideProgress() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            searchInput.setPerformFilter(true);
            searchInput.setText("");
            diManager.getKeyboardHelper().showV2(searchInput);
        } else {
            searchInput.setPerformFilter(false);
            // After recreation filtering stays off; the watcher is added 1000 ms later and turns
            // it on at the next text change.
            handler.postDelayed(() -> addSearchTextListener(), 1000);
        }
    }

    private void addSearchTextListener() {
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Static, holding its fragment explicitly; only beforeTextChanged acts, turning filtering on
     * for every change.
     */
    static class SearchTextWatcher implements TextWatcher {

        final TextSearchFragment2 owner;

        SearchTextWatcher(TextSearchFragment2 owner) {
            this.owner = owner;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            owner.searchInput.setPerformFilter(true);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The field takes the suggestion's text and is read back, and only non-empty text opens the
     * message screen; the cast assumes the adapter's items are KaiSuggestion.
     */
    private void onSuggestionClicked(AdapterView parent, View view, int pos, long itemId) {
        KaiSuggestion selection = (KaiSuggestion)parent.getItemAtPosition(pos);
        searchInput.setText(selection.getText());
        String searchText = searchInput.getText().toString();
        if (!TextUtils.isEmpty(searchText)) {
            SoundEffects.playClick(requireContext());
            ((DashboardActivity) getActivity()).showMessageFragment(searchText, true);
        }
    }

    /**
     * Go, Search, Next, Done and IME_NULL all submit. Text that is empty after trimming reports
     * false, leaving the event unconsumed, and any other action reports false as well.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_NULL) {
            String searchText = searchInput.getText().toString();
            if (!searchText.trim().equals("")) {
                SoundEffects.playClick(requireContext());
                ((DashboardActivity) getActivity()).showMessageFragment(searchText, true);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Plays a click and goes back.
     */
    private void onSearchContainerClicked(View view) {
        SoundEffects.playClick(requireContext());
        getDashboardActivity().goBack();
    }

    /**
     * Same action as a tap on the outer container.
     */
    private void onNavigationClicked(View view) {
        SoundEffects.playClick(requireContext());
        getDashboardActivity().goBack();
    }

    /**
     * The top inset is applied as top padding to the toolbar and the container, each skipped while
     * still null.
     */
    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int ime) {
        super.logWindowInsets(left, top, right, bottom, ime);
        if (toolbar != null)
            toolbar.setPadding(0, top, 0, 0);
        if (searchContainer != null)
            searchContainer.setPadding(0, top, 0, 0);
    }
}
