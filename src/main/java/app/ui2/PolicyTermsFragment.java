/*
 * Shows either the privacy policy or the terms of use. The choice comes from the boolean argument
 * "is_privacy_policy", which defaults to terms. The body text comes from a string resource, and a
 * further-details sentence holds a link phrase that opens the matching document in an external
 * viewer. onCreate caches the arguments in args and reads "from_parental_control", which
 * setupActionBar uses to show the back arrow and logWindowInsets uses to hide the dismiss button.
 * onViewCreated then reads the mode and security flags through loadFlags before choosing texts.
 * args is read without a null check, so arguments must be supplied, as newInstance does.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.utils.UiHelper;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import app.util.SoundEffects;

import java.util.ArrayList;
import java.util.List;

public class PolicyTermsFragment extends OrientationFragment implements View.OnClickListener {
    private final String privacyPolicyUrl = "http://docs.app.example/docs/Privacy-Policy.htm";
    private final String termsOfUseUrl = "http://docs.app.example/docs/Terms-of-Use.htm";
    private TextView titleView;
    private View dismissButton;
    private Toolbar toolbar;
    /**
     * Set from the arguments in loadFlags. The constructor's false selects terms-of-use mode until
     * then.
     */
    private boolean privacyPolicyMode;
    private Bundle args;
    /**
     * Read in onCreate. When true, the toolbar shows a back arrow and the dismiss button is
     * hidden.
     */
    private boolean fromParentalControl;

    public PolicyTermsFragment() {
        privacyPolicyMode = false;
        fromParentalControl = false;
    }

    /**
     * Arguments attached here are what onCreate and getScreenTag later read.
     */
    public static PolicyTermsFragment newInstance(Bundle bundle) {
        PolicyTermsFragment fragment = new PolicyTermsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds one link, either the privacy policy phrase or the terms-of-use phrase, styled bold,
     * underlined and in cpb_red, then renders allPolicyText through LinkBuilder with that link
     * applied. The textView is passed to the click handler so it can launch the viewer from the
     * view's context.
     */
    private void addPolicyLinks(final TextView textView, String allPolicyText, boolean isPrivacyMode) {
        List<Link> links = new ArrayList<>();
        if (isPrivacyMode) {
            Link privPolicyLink = new Link(getResources().getString(R.string.privacy_policy));
            privPolicyLink.setTextColor(getResources().getColor(R.color.cpb_red));
            privPolicyLink.setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red));
            privPolicyLink.setUnderlined(true);
            privPolicyLink.setBold(true);

            privPolicyLink.setOnClickListener((Link.OnClickListener) clickedText -> onPrivacyPolicyLinkClicked(textView, clickedText));

            links.add(privPolicyLink);
        } else {
            Link termsOfUseLInk = new Link(getResources().getString(R.string.terms_of_use));
            termsOfUseLInk.setTextColor(getResources().getColor(R.color.cpb_red));
            termsOfUseLInk.setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red));
            termsOfUseLInk.setUnderlined(true);
            termsOfUseLInk.setBold(true);

            termsOfUseLInk.setOnClickListener((Link.OnClickListener) clickedText -> onTermsLinkClicked(textView, clickedText));

            links.add(termsOfUseLInk);
        }

        textView.setText(LinkBuilder.from(textView.getContext(), allPolicyText).addLinks(links).build());
        // Without LinkMovementMethod, the clickable spans in the text would not receive taps.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    private boolean isPrivacyPolicyArg() {
        // Reads the arguments directly rather than privacyPolicyMode, so the result does not
        // depend on loadFlags having run.
        return getArguments().getBoolean("is_privacy_policy", false);
    }

    private void onPrivacyPolicyLinkClicked(TextView textView, String clickedText) {
        SoundEffects.playClick(requireContext());
        new StringBuilder().append("clicked text").append(clickedText);

        try {
            // ACTION_VIEW hands the URL to whichever app handles it. With no such app,
            // startActivity throws ActivityNotFoundException, and the catch shows the no_app_found
            // toast instead.
            Intent policyLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
            textView.getContext().startActivity(policyLinkIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.no_app_found), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void onTermsLinkClicked(TextView textView, String clickedText) {
        new StringBuilder().append("clicked text").append(clickedText);
        SoundEffects.playClick(requireContext());

        try {
            // Same launch-and-fallback pattern as the privacy link, using the terms-of-use URL.
            Intent termsLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsOfUseUrl));
            textView.getContext().startActivity(termsLinkIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.no_app_found), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void hideProgress() {

    }

    private void onBackClicked(View backView) {
        SoundEffects.playClick(requireContext());
        getDashboardActivity().goBack();
    }

    private void setFromParentalControl(boolean fromParentalControl) {
        this.fromParentalControl = fromParentalControl;
    }

    private void loadParentalControlFlag() {
        boolean fromParentalControl = args.getBoolean("from_parental_control", false);
        setFromParentalControl(fromParentalControl);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View fragmentRoot, @Nullable Bundle savedInstanceState) {
        //setup toolbar
        toolbar = fragmentRoot.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar is installed before the base setup, so the action bar it returns is this
        // screen's toolbar.
        ActionBar actionBar = super.setupActionBar(fragmentRoot, savedInstanceState);

        // Only the parental-control entry gets an up arrow and back icon. Otherwise the dismiss
        // button is the exit.
        if(fromParentalControl) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // The navigation listener is attached in both branches. It plays a click and goes back.
        toolbar.setNavigationOnClickListener(backView -> this.onBackClicked(backView));
        return actionBar;
    }

    @Override
    protected String getScreenTag() {
        // Returns the analytics tag, chosen by the same argument that selects the displayed
        // document.
        if (isPrivacyPolicyArg()) {
            return "Policy View";
        }

        return "Terms of Use View";
    }

    private void loadFlags() {
        // A missing key yields false, which selects terms of use.
        setPrivacyPolicyMode(args.getBoolean("is_privacy_policy", false));

        // This reads the from_parental key, distinct from from_parental_control. disableSecurity
        // runs whenever it is absent or false.
        boolean fromParent = args.getBoolean("from_parental", false);
        if(!fromParent) {
            disableSecurity();
        }
    }

    public void setPrivacyPolicyMode(boolean mode) {
        this.privacyPolicyMode = mode;
    }

    @Override
    public void onClick(View v) {
        SoundEffects.playClick(requireContext());
        if (v.getId() == R.id.btn_dismiss) {
            getDashboardActivity().goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The dismiss button's width is reset from the control_width dimension for the new
        // configuration.
        dismissButton.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are cached here, and the parental-control flag is read before any view is
        // created.
        args = getArguments();
        loadParentalControlFlag();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_policy_terms_viewer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        dismissButton = view.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(this);
        TextView policyLinkText = view.findViewById(R.id.tv_policy_view);
        TextView policyContentText = view.findViewById(R.id.tv_policy_content);

        // Must run before the branch below. Otherwise privacyPolicyMode still holds the
        // constructor's false and terms are always shown.
        loadFlags();
        String titleStr;
        if (privacyPolicyMode) {
            titleStr = getString(R.string.privacy_policy);
            policyContentText.setText(R.string.policy_content);
            addPolicyLinks(policyLinkText, getString(R.string.policy_further_details), true);
        } else {
            titleStr = getString(R.string.terms_of_use);
            policyContentText.setText(R.string.terms_of_use_content);
            addPolicyLinks(policyLinkText, getString(R.string.terms_of_use_further_details), false);
        }

        titleView.setText(titleStr);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int orientation) {
        super.logWindowInsets(left, top, right, bottom, orientation);

        if (toolbar != null) {
            // Uses top as the top padding, so the toolbar is pushed down by that inset.
            toolbar.setPadding(0, top, 0, 0);
        }

        if (dismissButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dismissButton.getLayoutParams();
            // Keeps the button 10 dp above the bottom inset. For example, if dpToPx returns 30 and
            // bottom is 48, the margin becomes 78.
            params.bottomMargin = (int) UiHelper.dpToPx(10.0F, getActivity()) + bottom;
            dismissButton.setLayoutParams(params);

            // Entering from parental control hides the dismiss button and leaves the toolbar back
            // arrow as the exit.
            if (fromParentalControl) {
                dismissButton.setVisibility(View.GONE);
            } else {
                dismissButton.setVisibility(View.VISIBLE);
            }

        }

    }
}
