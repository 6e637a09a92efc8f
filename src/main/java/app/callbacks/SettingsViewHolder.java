/*
 * Group holder for the settings screen: the constructor looks up each settings row once from the
 * item view, and the getters expose them, leaving text, clicks and visibility to the code that
 * binds this holder. The app-settings row is hidden on creation.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;

import app.ui.adapters.GroupViewHolder;

public class SettingsViewHolder extends GroupViewHolder {
    private AppCompatTextView parentAccount;
    private AppCompatTextView appSettings;
    private AppCompatTextView subscription;
    private AppCompatTextView privacy;
    private AppCompatTextView parentGuide;
    private AppCompatTextView feedback;
    private AppCompatTextView followUs;
    private AppCompatTextView terms;
    private AppCompatTextView policy;
    private AppCompatTextView logOut;
    private AppCompatTextView appLanguage;
    private AppCompatTextView versionName;


    /**
     * Every field is assigned from the item view here; an id missing from the layout leaves its
     * field null, and the matching getter returns that null.
     */
    public SettingsViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
        parentAccount = itemView.findViewById(R.id.parent_account);
        this.appSettings = itemView.findViewById(R.id.app_settings);
        subscription = itemView.findViewById(R.id.subscription);
        privacy = itemView.findViewById(R.id.privacy);
        parentGuide = itemView.findViewById(R.id.btn_parent_guide);
        feedback = itemView.findViewById(R.id.feedback);
        followUs = itemView.findViewById(R.id.follow_us);
        terms = itemView.findViewById(R.id.terms);
        policy = itemView.findViewById(R.id.policy);
        logOut = itemView.findViewById(R.id.log_out);
        logOut = itemView.findViewById(R.id.log_out);
        appLanguage = itemView.findViewById(R.id.appLanguage);
        versionName = itemView.findViewById(R.id.tv_version_name);

        // Starts hidden regardless of the layout XML; getAppSettings still returns the view, so a
        // caller that wants the row must set it back to VISIBLE after construction.
        this.appSettings.setVisibility(View.GONE);
    }


    public AppCompatTextView getAppLanguage() {
        return appLanguage;
    }

    public AppCompatTextView getFeedback() {
        return feedback;
    }

    public AppCompatTextView getFollowUs() {
        return followUs;
    }

    public AppCompatTextView getLogOut() {
        return logOut;
    }

    public AppCompatTextView getParentAccount() {
        return parentAccount;
    }

    public AppCompatTextView getParentGuide() {
        return parentGuide;
    }

    public AppCompatTextView getPolicy() {
        return policy;
    }

    public AppCompatTextView getAppSettings() {
        return appSettings;
    }

    public AppCompatTextView getPrivacy() {
        return privacy;
    }

    public AppCompatTextView getSubscription() {
        return subscription;
    }

    public AppCompatTextView getTerms() {
        return terms;
    }

    /**
     * Exposes the version label so the binder can fill in the version text; this class never sets
     * it.
     */
    public AppCompatTextView getVersionName() {
        return versionName;
    }
}
