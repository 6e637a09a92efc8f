/*
 * Shows a spoken question and its answer, reads the answer aloud, and can open the question on an
 * external results page. onCreate takes the SpokenResult and the parental flag from the arguments,
 * and onViewCreated fills in the title and the answer. Each time the screen becomes visible, the
 * answer is spoken unless it already was; hiding the screen stops speech and dismisses menus and
 * the dialog. alreadySpoke survives recreation through the saved state and gates automatic speech.
 * Opening the overflow menu while security is off closes it, turns the password prompt on, and
 * reopens the menu after verification through menuCloseCallback.
 */
package app.ui2;

import app.screens.DelayedProgressFragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.services.KaiContentActionIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.resources.ResourceLookup;
import app.ui.ContentPopupMenu;
import app.ui.ToastHelper;
import app.util.FormatUtils;
import app.util.ScreenUtils;

public class SpokenResultFragment extends DelayedProgressFragment implements View.OnClickListener {
    private View bottomLayout;
    private Bundle args;
    private TextView titleView;
    private Button ttsButton;
    private SpokenResult result;
    private Toolbar toolbar;
    private ContentPopupMenu overflowMenu;
    private TextView answerView;

    /**
     * Set only when the last utterance finishes and cleared when speech starts, so speech that is
     * interrupted counts as not spoken.
     */
    private boolean alreadySpoke = false;
    private final String spokenResultKey = "state_spoken_result";
    private final String alreadySpokeKey = "state_already_spoke";
    private AlertDialog alertDialog;
    private PasswordPromptFragment.Callbacks menuCloseCallback;

    /**
     * Answers longer than this many characters are aligned to the start instead of keeping the
     * layout's default gravity.
     */
    private final int longTextLength = 100;
    private int[] screenSize;

    /**
     * UtteranceProgressListener callbacks are not delivered on the main thread, so button
     * visibility changes are posted to the handler.
     */
    private void speakText(String string) {
        diManager.getSpeechHelper().speakWithListener(string, new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                // Utterances that are not the last are ignored. Only when isLastUtterance confirms
                // this id is the answer marked spoken and the replay button shown.
                if (diManager.getSpeechHelper().isLastUtterance(utteranceId)) {
                    alreadySpoke = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ttsButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onStart(String utteranceId) {
                // Clearing the flag at the start means that speech stopped before onDone leaves it
                // false, so speakAnswerIfNeeded speaks again on the next visibility.
                alreadySpoke = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE rather than GONE keeps the button's space, so the layout does
                        // not shift during speech.
                        ttsButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; data arrives
     * only through newInstance arguments.
     */
    public SpokenResultFragment() {
    }

    /**
     * The bundle must hold a Serializable SpokenResult under "extra.result" and the
     * "extra.parental" flag, which onCreate and onActivityCreated read.
     */
    public static SpokenResultFragment newInstance(Bundle bundle) {
        SpokenResultFragment spokenWebViewFragment = new SpokenResultFragment();
        spokenWebViewFragment.setArguments(bundle);

        return spokenWebViewFragment;
    }

    private void openWolframAlpha() {
        // If encoding throws, uri stays empty and the dialog branch runs. UTF-8 form encoding
        // turns the question "2 + 2" into "2+%2B+2".
        String uri = "";
        try {
            uri = "https://www.wolframalpha.com/input/?i=" + URLEncoder.encode(result.getQuestion(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (uri.isEmpty()) {
            //show dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The message is looked up by resource name at runtime. The OK button does nothing
            // beyond closing the dialog.
            final String message = ResourceLookup.getInstance().getStringByName("no_content_uri");
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // The dialog is kept in a field so that onVisibilityChanged can dismiss it when the
            // screen is hidden.
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                ToastHelper.showToastWithDuration(getContext(), getString(R.string.no_app_found), Toast.LENGTH_LONG);
            }

        }
    }

    private void closeOptionsMenu() {
        toolbar.getMenu().close();
    }

    private void showOverflowMenu() {
        toolbar.showOverflowMenu();
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The listener fires on every open and close of the overflow menu. Only an open while
        // security is off starts the password flow.
        ab.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
                if (isVisible && !isSecurityEnabled()) {
                    //close the menu immediately if security is invoked and control is handed over
                    closeOptionsMenu();

                    //reopen the menu once the password has been verified
                    menuCloseCallback = new PasswordPromptFragment.Callbacks() {
                        @Override
                        public void onPasswordVerified() {
                            // After verification, reopening the menu is posted on the handler 250
                            // ms later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showOverflowMenu();
                                }
                            }, 250L);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    };
                    // The callback is stored before security is enabled, so onPasswordVerified
                    // finds it when verification completes.
                    enableSecurity();
                }
            }
        });
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        // Only with a session: security is turned off again, the activity is told the latch is
        // being left, and "extra.parental" is cleared. Clearing the flag lets onCreate disable
        // security if the fragment is recreated.
        if (hasSession()) {
            disableSecurity();
            getDashboardActivity().notifyLeavingLatch();

            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.putBoolean("extra.parental", false);
                setArguments(bundle);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            speakAnswerIfNeeded();
        } else {

            //close the options menu (overflow menu)
            closeOptionsMenu();

            //stop any ongoing speech
            diManager.getSpeechHelper().stop();

            // Speech is stopped just before this point. Because alreadySpoke stays false when
            // onDone never fires, the answer is spoken again when the screen becomes visible.
            if (overflowMenu != null) {
                overflowMenu.dismiss();
            }
            //also dismiss the dialog
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    private void speakAnswerIfNeeded() {
        // Speaks only when a result exists, nothing is already playing, and the answer has not
        // been fully spoken.
        if (result != null && !diManager.getSpeechHelper().isSpeaking() && !alreadySpoke) {
            // Brackets are stripped only for speech; the text view shows the answer unchanged.
            String toSpeak = FormatUtils.stripBrackets(result.getAnswer());
            speakText(toSpeak);
        }
    }

    @Override
    protected String getScreenTag() {
        return "Spoken Content View";
    }

    @Override
    protected void hideProgress() {
    }

    public void alignAnswerTop() {
        answerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content action is started only for non-parental screens and only on first creation,
        // since recreation passes a non-null savedInstanceState.
        if (!getArguments().getBoolean("extra.parental") && savedInstanceState == null) {
            KaiContentActionIntentService.startContentAction(getActivity(), result.getQuestion(), result.getAnswer());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_tts) {
            // Any current speech is stopped before the replay starts.
            diManager.getSpeechHelper().stop();
            speakText(FormatUtils.stripBrackets(result.getAnswer()));
        } else {
            view.getId();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        // Without the parental flag, security is switched off for this screen; with it, the base
        // class setting stays.
        if (!args.getBoolean("extra.parental"))
            disableSecurity();
        result = (SpokenResult) args.getSerializable("extra.result");

        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated screen from speaking the same answer again.
            alreadySpoke = savedInstanceState.getBoolean(alreadySpokeKey);
        }

        // Required for onCreateOptionsMenu to be called and the browser item to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wolform_options_menu, menu);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spoken_result, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            getDashboardActivity().goBack();
            return true;
        } else if (id == R.id.browser) {
            openWolframAlpha();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(spokenResultKey, result);
        outState.putBoolean(alreadySpokeKey, alreadySpoke);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(result.getQuestion());

        bottomLayout = view.findViewById(R.id.bottom_layout);

        screenSize = ScreenUtils.getScreenSizePx(getActivity());

        answerView = view.findViewById(R.id.text);
        ttsButton = view.findViewById(R.id.btn_tts);
        ttsButton.setOnClickListener(this);
        answerView.setText(result.getAnswer());

        // A null answer skips the check. A 120-character answer is aligned to the start, while one
        // of exactly 100 keeps the default gravity.
        if (result.getAnswer() != null && result.getAnswer().length() > longTextLength) {
            alignAnswerTop();
        }
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int imeHeight) {
        super.logWindowInsets(left, top, right, bottom, imeHeight);
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }
        if (answerView != null) {
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) answerView.getLayoutParams();
            // The answer view gets title_button_margin plus the matching inset on all four sides,
            // and the bottom layout below gets it on three sides.
            titleParams.leftMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + left;
            titleParams.rightMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + right;
            titleParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + bottom;
            titleParams.topMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + top;
            answerView.setLayoutParams(titleParams);
        }

        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            titleParams.leftMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + left;
            titleParams.rightMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + right;
            titleParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + bottom;
            bottomLayout.setLayoutParams(titleParams);
        }
    }

    @Override
    public void onPasswordVerified() {
        super.onPasswordVerified();
        // Marks the arguments as parental so that a recreated screen keeps security and skips the
        // content action. It then runs the pending menu callback once and clears it.
        getDashboardActivity().notifyEnteringLatch();
        getArguments().putBoolean("extra.parental", true);
        if (menuCloseCallback != null) {
            menuCloseCallback.onPasswordVerified();
        }
        menuCloseCallback = null;
    }
}
