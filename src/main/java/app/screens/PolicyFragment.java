/*
 * Shows either the privacy policy or the terms of use, chosen by a flag that setShowPrivacyPolicy
 * sets before the view is created; terms of use is the default. onViewCreated fills the content
 * text from resources, puts a further-details sentence into tv_policy_view with the document name
 * turned into a link, and sets the matching title. Tapping the link opens the document with an
 * ACTION_VIEW intent, and the dismiss button starts the exit animation.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

import app.ui.DebouncedClickListener;

public class PolicyFragment extends BaseScreenFragment {
    /**
     * Links to the privacy policy and terms of use documents
     */
    private final String privacyPolicyUrl =
            "https://d.app.example/docs/Privacy%20Policy.pdf";
    private final String termsOfUseUrl =
            "https://d.app.example/docs/Terms%20of%20Use.pdf";

    /**
     * Read only in onViewCreated, so changing it after the view exists doesn't change the shown
     * document.
     */
    private boolean showPrivacyPolicy = false;

    /**
     * Builds one red, bold, underlined Link whose text is the privacy_policy or terms_of_use
     * string. LinkBuilder styles that text where it occurs in txt, so txt must contain it verbatim
     * for a link to appear. The two branches differ only in link text and target address.
     */
    private void linkPolicyText(final TextView textView, String txt, boolean isPrivacy) {
        List<Link> links = new ArrayList<>();
        Link info = null;
        if (isPrivacy) {
            // Create a link for Privacy policy textview
            info = new Link(getResources().getString(R.string.privacy_policy))
                    .setTextColor(getResources().getColor(R.color.cpb_red))
                    .setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red))
                    .setUnderlined(true)
                    .setBold(true)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            String s = "clicked text";
                            s = s + clickedText;
                            // If no app can open the document, the ActivityNotFoundException is
                            // caught and a long toast is shown instead.
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(privacyPolicyUrl));
                                textView.getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.no_app_found),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            // Create a link for Terms of use textview
            info = new Link(getResources().getString(R.string.terms_of_use))
                    .setTextColor(getResources().getColor(R.color.cpb_red))
                    .setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red))
                    .setUnderlined(true)
                    .setBold(true)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            String s = "clicked text";
                            s = s + clickedText;
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(termsOfUseUrl));
                                textView.getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.no_app_found),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        links.add(info);
        CharSequence corellaTermsText = LinkBuilder.from(textView.getContext(), txt).addLinks(links)
                .build();
        textView.setText(corellaTermsText);
        // LinkMovementMethod makes the link spans respond to taps.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public String getScreenTag() {
        return "Policy View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isInParentalScreen = isParentalScreen();
        shouldBlockTimer(isInParentalScreen);

        // stops frog talking
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();

        initTitleBar(view);
        // With the back button hidden, the dismiss button is the way out; its tap runs
        // prepareExitAnimation through DebouncedClickListener.
        view.findViewById(R.id.back).setVisibility(View.GONE);

        CircularProgressButton dismissBtn = view.findViewById(R.id.btn_dismiss);

        dismissBtn.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnimationViewModel().prepareExitAnimation();
            }
        }));

        TextView policyTitleView = view.findViewById(R.id.tv_policy_view);
        TextView policyContentView = view.findViewById(R.id.tv_policy_content);
        String title;
        // Each branch sets the content text, the linked sentence and the title for one document.
        // The sentence goes into tv_policy_view, while the heading goes through setTitle.
        if (showPrivacyPolicy) {
            title = getString(R.string.privacy_policy);
            policyContentView.setText(R.string.policy_content);
            String termsLinkText = getString(R.string.policy_further_details);
            linkPolicyText(policyTitleView, termsLinkText, true);
        } else {
            title = getString(R.string.terms_of_use);
            policyContentView.setText(R.string.terms_of_use_content);
            String termsLinkText = getString(R.string.terms_of_use_further_details);
            linkPolicyText(policyTitleView, termsLinkText, false);
        }
        setTitle(title);
    }

    /**
     * Takes effect only if called before onViewCreated, for example right after the fragment is
     * constructed.
     */
    public void setShowPrivacyPolicy(boolean showPP) {
        this.showPrivacyPolicy = showPP;
    }

}
