/*
 * Runs a text search screen: an autocomplete input fed by a suggestion adapter sends its query to
 * the parent HudFragment when a suggestion is picked or an accepted keyboard action is pressed.
 * onViewCreated registers the fragment on the event bus, which onDestroyView undoes. It then wires
 * the back button and the input, and sizes the search container for the current orientation;
 * configuration changes repeat that sizing. Time-up events close the suggestion dropdown, and
 * pausing hides the keyboard and stops the frog talking. The parent fragment must be a
 * HudFragment, because queries are sent through a cast to it.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.KaiSuggestion;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.ui.views.autocomplete.KaiAutoCompleteTextView;
import com.squareup.otto.Subscribe;

import app.content.NavigationWrapper;
import app.events.TimeUpEvent;
import app.log.Logger;
import app.ui.DebouncedClickListener;
import app.suggest.SuggestionAdapter;

public class TextSearchFragment extends BaseScreenFragment {

    private Logger logger = Logger.forClass(TextSearchFragment.class);

    private View rootView;
    private KaiAutoCompleteTextView searchInput;
    private View searchContainer;
    private AppCompatImageButton backButton2;
    /**
     * Kept per fragment instance, so the description animation plays only on the first resume, not
     * on later ones.
     */
    private boolean descriptionShown = false;

    /**
     * Only landscape and portrait change the layout; any other orientation value, or no attached
     * activity, leaves it as it is.
     */
    private void updateLayoutForOrientation() {
        if (getActivity() != null) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setLandscapeLayout();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    setPortraitLayout();
                    break;
            }
        }
    }

    private void setLandscapeLayout() {
        // Landscape drops the right-of rule, so the container no longer sits beside the back
        // button, and narrows it to 55% width. The percent info belongs to these params, so
        // changing it after setLayoutParams still takes effect on requestLayout.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) searchContainer.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = params.getPercentLayoutInfo();
        params.removeRule(RelativeLayout.RIGHT_OF);
        searchContainer.setLayoutParams(params);
        percentLayoutInfo.widthPercent = 0.55f;
        searchContainer.requestLayout();
    }

    private void setPortraitLayout() {
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) searchContainer.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = params.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent = 0.8f;
        // Portrait widens the container to 80% and places it to the right of the back button,
        // restoring the rule that landscape removes.
        params.addRule(RelativeLayout.RIGHT_OF, backButton2.getId());
        searchContainer.setLayoutParams(params);
        searchContainer.requestLayout();
    }

    @Override
    public String getScreenTag() {
        return "Text Search View";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_search, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onViewCreated, so each view lifetime holds exactly one bus
        // registration.
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardManager.getInstance().hide(rootView);
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
    }

    @Override
    public void onResume() {
        // Game controls are hidden before super.onResume runs.
        GameConvoScreen.getInstance().hideAllControls();
        super.onResume();
        if (!descriptionShown) {
            descriptionShown = true;
            setViewDescriptionAnimID("TEXTSEARCH", "happy");
        }
        // Set again on every resume, replacing the previous listener; gaining focus opens the
        // suggestion dropdown explicitly.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchInput.showDropDown();
                }
            }
        });
    }

    @Subscribe
    public void onTimeUpEvent(TimeUpEvent event) {
        // The dropdown is dismissed only when it is showing, so a time-up event with no open popup
        // does nothing.
        if (searchInput.isPopupShowing()) {
            searchInput.dismissDropDown();
        }
    }

    @Override
    public void onUp() {
        SoftKeyboardManager.getInstance().hide(rootView);
        // The keyboard is hidden before navigation resets to home.
        NavigationWrapper.getInstance().resetToHome();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().register(this);
        logger.info("onCreateView -- TextSearchFragment");
        setProgressView(view, R.id.loading);
        setContentView(view, R.id.text_search);
        backButton2 = view.findViewById(R.id.back);
        // The back button does not navigate directly: it shows the animation overlay and prepares
        // the exit animation. The debounced wrapper guards against repeated taps.
        backButton2.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                GameConvoScreen.getInstance().showAnimationOverlay();
                getAnimationViewModel().prepareExitAnimation();
            }
        }));
        searchInput = view.findViewById(R.id.text_search);
        searchInput.setThreshold(0);
        searchInput.setCancelViewOverlap(view.findViewById(R.id.btn_cancel_txt));
        searchInput.setAdapter(new SuggestionAdapter(getActivity()));
        searchInput.setLoadingIndicator((ProgressBar)view.findViewById(R.id.pb_loading_indicator));
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The chosen suggestion's text replaces the input and is read back from it, so
                // only non-empty text is sent as a query.
                KaiSuggestion suggestion = (KaiSuggestion)parent.getItemAtPosition(position);
                searchInput.setText(suggestion.getText());
                SoftKeyboardManager.getInstance().hide(view);
                String textQuery = searchInput.getText().toString();
                if (!textQuery.isEmpty()) {
                    ((HudFragment)getParentFragment()).sendQuery(textQuery);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any other action id returns false so the default editor handling proceeds.
                if (id != EditorInfo.IME_ACTION_DONE &&
                        id != EditorInfo.IME_ACTION_SEARCH &&
                        id != EditorInfo.IME_ACTION_NEXT &&
                        id != EditorInfo.IME_ACTION_GO &&
                        id != EditorInfo.IME_ACTION_UNSPECIFIED) {
                    return false;
                }
                // The keyboard is hidden even when nothing is sent. Whitespace-only input such as
                // "  " trims to empty and returns false.
                SoftKeyboardManager.getInstance().hide(view);
                String textQuery = searchInput.getText().toString();
                if (textQuery.trim().equals("")){
                    return false;
                }
                ((HudFragment)getParentFragment()).sendQuery(textQuery);
                return true;
            }
        });
        // The input takes focus and raises the keyboard, then its text is cleared, so each new
        // view starts with an empty query.
        searchInput.requestFocus();
        SoftKeyboardManager.getInstance().show(searchInput);
        searchInput.setText("");
        view.findViewById(R.id.text_search_view_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoftKeyboardManager.getInstance().hideComplete(view);
            }
        });
        // The container must be found before updateLayoutForOrientation, because both layout
        // helpers read its layout params.
        searchContainer = view.findViewById(R.id.text_search_container);
        updateLayoutForOrientation();
    }
}
