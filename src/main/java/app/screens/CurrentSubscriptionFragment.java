/*
 * Shows the user's current subscription plan and lets them change it or open the store's
 * subscription management page. Each onResume shows the loading view, hides the content, disables
 * the change button and asks the ContentListViewModel to load. The observer registered in onCreate
 * then takes one of three paths: it renders the plan, shows the error view, or, when the user is
 * not subscribed, stores that in preferences and moves to the renewal screen. Window insets become
 * top padding on the toolbar and bottom padding on the bottom container.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.subscription.SubscriptionPurchaseBean;
import com.belvilio.kai.corella.responses.CurrentSubscriptionResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.viewmodels.ContentListViewModel;

public class CurrentSubscriptionFragment extends OrientationFragment implements View.OnClickListener {

    private ContentListViewModel viewModel;
    private View contentView;
    private View loadingView;
    private View bottomContainer;
    private Toolbar toolbar;

    private TextView expireText;
    private TextView planText;
    private TextView planDescriptionText;
    private Button changeSubscribeButton;
    /**
     * The locale is fixed to English, so month abbreviations don't follow the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private Boolean renewFlag = false;

    /**
     * Hides the loading view on every result, then handles the first of these that is present:
     * response, errorResponse, then a non-empty validationErrors. On both error paths the content
     * stays hidden and the change button disabled, as showProgress left them.
     */
    private Observer<ViewModelBaseResponse> subscriptionObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse baseResponse) {
            hideProgress();

            if (baseResponse.response != null) {
                handleSubscription((CurrentSubscriptionResponse) baseResponse.response);
            } else if (baseResponse.errorResponse != null) {
                showErrorToast(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl);
                if (getView() != null)
                    getView().findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            } else if (baseResponse.validationErrors != null && baseResponse.validationErrors.size() > 0) {
                if (getView() != null)
                    getView().findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            }
        }
    };

    private void handleSubscription(CurrentSubscriptionResponse response) {
        // Hiding the error view first lets a successful reload clear an earlier error.
        if (getView() != null)
            getView().findViewById(R.id.error_view).setVisibility(View.GONE);

        // With no payload this returns with the content still hidden and the change button still
        // disabled.
        if (response == null || response.getResponse() == null)
            return;

        if (response.getResponse().isSubscribed()) {
            showPlanDetails(response.getResponse().getSubscriptionPurchaseBean());

            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
            changeSubscribeButton.setEnabled(true);
        } else {
            // isSubscribed() is false here, so false is stored before this screen is left for the
            // renewal flow.
            diManager.getPreferences().setSubscribed(response.getResponse().isSubscribed());
            getDashboardActivity().popBackStackNow();
            goBackToPlans();
        }
    }

    /**
     * resolveActivity is checked on the plain view intent, not the chooser; when no app can open
     * the page, the tap does nothing.
     */
    private void openSubscriptionManagement() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions"));
        Intent chooser = Intent.createChooser(intent, getString(R.string.open_via));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(chooser);
        }
    }

    /**
     * The value is read as milliseconds since the epoch and formatted in the device's default time
     * zone. Any exception from formatting or string lookup is printed and the previous text stays.
     */
    private void showExpireDate(long expireDate) {
        Date date = new Date(expireDate);
        try {
            expireText.setText(getString(R.string.current_plan_expire, dateFormat.format(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an exact, case-sensitive "YEARLY" period picks the yearly strings; null or any other
     * value falls to the monthly ones. Within each, status "ACTIVE" selects the _desc_auto text
     * and any other status the plain description, and the profile count fills each string.
     */
    private void showPlanDetails(SubscriptionPurchaseBean subscriptionPurchaseBean) {
        if (subscriptionPurchaseBean.getSubscriptionPeriod() != null
                && subscriptionPurchaseBean.getSubscriptionPeriod().equals("YEARLY")) {
            planText.setText(getString(R.string.current_plan_yearly, subscriptionPurchaseBean.getProfileCount()));
            if ("ACTIVE".equals(subscriptionPurchaseBean.getStatus())) {
                planDescriptionText.setText(getString(R.string.current_plan_yearly_desc_auto, subscriptionPurchaseBean.getProfileCount()));
            } else {
                planDescriptionText.setText(getString(R.string.current_plan_yearly_desc, subscriptionPurchaseBean.getProfileCount()));
            }
        } else {
            planText.setText(getString(R.string.current_plan_monthly, subscriptionPurchaseBean.getProfileCount()));
            if ("ACTIVE".equals(subscriptionPurchaseBean.getStatus())) {
                planDescriptionText.setText(getString(R.string.current_plan_monthly_desc_auto, subscriptionPurchaseBean.getProfileCount()));
            } else {
                planDescriptionText.setText(getString(R.string.current_plan_monthly_desc, subscriptionPurchaseBean.getProfileCount()));
            }
        }

        showExpireDate(subscriptionPurchaseBean.getExpireDate());
    }

    /**
     * renewFlag is handed to the activity before the renewal screen opens.
     */
    private void goBackToPlans() {
        getDashboardActivity().setFlag(renewFlag);
        getDashboardActivity().showSubscriptionRenewal();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_current_subscription, container, false);
    }

    /**
     * The toolbar is kept for inset padding and installed as the support action bar before super
     * runs, and super's result is returned.
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Nullable
    @Override
    public String getScreenTag() {
        return "Current Subscription View";
    }

    @Override
    public void hideProgress() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Dispatches by view id; both buttons are wired in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_subscribe) {
            goBackToPlans();
        } else if (v.getId() == R.id.cancel_subscription) {
            openSubscriptionManagement();
        }
    }

    /**
     * Observing in onCreate with the fragment as lifecycle owner registers the observer once for
     * the fragment's life, not once per view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(ContentListViewModel.class);
        viewModel.getListLiveData().observe(this, subscriptionObserver);
    }

    /**
     * Home calls goBack but still falls through, returning super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every resume, so coming back from the store page or the renewal screen refreshes
     * the plan. Runs after onViewCreated, which showProgress needs for the change button.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress();
        viewModel.loadContentList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.title_current_subscription));

        view.findViewById(R.id.cancel_subscription).setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);
        contentView = view.findViewById(R.id.content);

        bottomContainer = view.findViewById(R.id.bottom_container);

        expireText = view.findViewById(R.id.expire);
        planText = view.findViewById(R.id.plan);
        planDescriptionText = view.findViewById(R.id.plan_description);

        changeSubscribeButton = view.findViewById(R.id.btn_change_subscribe);
        changeSubscribeButton.setOnClickListener(this);

        // ViewModelProviders.of(this) returns the instance already created in onCreate, since both
        // calls use this fragment as the store owner.
        viewModel = ViewModelProviders.of(this).get(ContentListViewModel.class);
    }

    /**
     * Only the top and bottom insets are applied, and left and right padding are set to zero. With
     * topPadding 63 and bottomPadding 48, the toolbar gets (0, 63, 0, 0) and the bottom container
     * (0, 0, 0, 48). Views not yet bound are skipped.
     */
    @Override
    protected void logWindowInsets(int leftPadding, int topPadding, int rightPadding, int bottomPadding, int keyboardHeight) {
        super.logWindowInsets(leftPadding, topPadding, rightPadding, bottomPadding, keyboardHeight);

        if (toolbar != null) {
            toolbar.setPadding(0, topPadding, 0, 0);
        }

        if (bottomContainer != null) {
            bottomContainer.setPadding(0, 0, 0, bottomPadding);
        }
    }

    /**
     * The change button stays disabled until handleSubscription enables it for a subscribed user.
     * changeSubscribeButton is not null-checked, so this must run after onViewCreated.
     */
    public void showProgress() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        if (contentView != null)
            contentView.setVisibility(View.GONE);
        changeSubscribeButton.setEnabled(false);
    }
}
