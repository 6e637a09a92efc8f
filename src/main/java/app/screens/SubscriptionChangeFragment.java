/*
 * Shows the subscription plans the payment client can sell in a swipeable pager and runs a
 * purchase or plan change for the plan on the current page. When the fragment resumes without a
 * ready service, it creates a payment client. Once that client reports ready, product details are
 * requested and the plan list is loaded through the view model. The purchase button first fetches
 * existing purchases, then asks the view model to check subscription validity, and only a positive
 * check reaches the payment client's purchase call. Purchase updates are sent back to the view
 * model for verification, and one shared observer turns every view model result into dialogs or
 * visibility changes.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.subscription.SubscriptionProductBean;
import com.belvilio.kai.corella.responses.AllSubscriptionPlanResponse;
import com.belvilio.kai.corella.responses.CheckSubscriptionValidity;
import com.belvilio.kai.corella.responses.CheckSubscriptionValidityResponse;
import com.belvilio.kai.corella.responses.SubscriptionPurchaseResponse;
import com.belvilio.kai.payments.OnPaymentClientUpdateListener;
import com.belvilio.kai.payments.PaymentClient;
import com.belvilio.kai.payments.PaymentClientFactory;
import com.belvilio.kai.payments.Product;
import com.belvilio.kai.payments.Purchase;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.viewmodels.ContentListViewModel;

import app.ui.adapters.SubscriptionPagerAdapter;

/**
 * Allows user to choose from a list of available subscription packages
 * and launches an in-app purchase.
 *
 */

public class SubscriptionChangeFragment extends OrientationFragment implements
        View.OnClickListener, OnPaymentClientUpdateListener {

    /**
     * Plan records from the last plan-list response; cleared and refilled on each such response,
     * and the source of productIds and of the pager's subscription beans.
     */
    private final ArrayList<SubscriptionProductBean> subscriptionProducts = new ArrayList<>();

    /**
     * Last dialog shown by any branch; kept so onVisibilityChanged can dismiss it when the
     * fragment is hidden.
     */
    private AlertDialog dialog;
    private Toolbar toolbar;
    private Button buttonPurchase;
    private Button buttonAccountSetting;
    private View loadingView;
    private View contentView;

    /**
     * Recreated in onResume while serviceReady is false, with the old instance destroyed first so
     * only one client reports to this listener.
     */
    private PaymentClient paymentClient;
    /**
     * Set only by onServiceReady and cleared by the disconnect and failure callbacks; it gates
     * product-detail requests and client recreation.
     */
    private boolean serviceReady;

    /**
     * Most recent purchase from the purchase list or history; startPurchase uses it to choose
     * between a new purchase and a plan change, and onAlreadyOwned reads its token.
     */
    private Purchase currentPurchase;

    /**
     * Product details from the payment client; the adapter receives them the first time showPlans
     * runs.
     */
    private List<Product> productList;
    /**
     * Ids taken from subscriptionProducts; kept so onServiceReady can request details when the
     * plan list arrived before the service was ready.
     */
    private String[] productIds;

    private ContentListViewModel viewModel;

    /**
     * Result of the last validity check; its status decides whether startPurchase runs.
     */
    private CheckSubscriptionValidity subscriptionValidity;

    private ViewPager pager;
    private LinearLayout sliderDots;
    /**
     * Number of page indicators, equal to the adapter's page count when setupPager ran;
     * onPageSelected loops over this many entries.
     */
    private int dotCount;
    private AppCompatImageView[] dots;

    /**
     * Null until the first product list is shown, and reset to null by onServiceFailed so that a
     * later product list rebuilds the pager.
     */
    private SubscriptionPagerAdapter adapter;

    private View planTerms;
    private TextView planTermsTrial;

    /**
     * Kept after the plan-list response so showPlans can read getHasNeverSubscribed when choosing
     * the terms text.
     */
    private AllSubscriptionPlanResponse allPlansResponse;


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached here (false) because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change_subscription, container, false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView title = v.findViewById(R.id.title);
        title.setText(getString(R.string.title_change_subscription));

        // The loading and content views are switched by showProgress, hideProgress and the
        // observer; later code null-checks them.
        loadingView = v.findViewById(R.id.loading);
        contentView = v.findViewById(R.id.content);
        buttonPurchase = v.findViewById(R.id.btn_purchase);
        // The fragment handles both buttons in onClick and tells them apart by view id.
        buttonPurchase.setOnClickListener(this);
        pager = v.findViewById(R.id.pager);
        sliderDots = v.findViewById(R.id.sliderDots);
        planTerms = v.findViewById(R.id.plan_terms);
        planTermsTrial = v.findViewById(R.id.plan_terms_trial);

        //Button to redirect to account settings
        buttonAccountSetting = v.findViewById(R.id.btn_account_setting);
        buttonAccountSetting.setOnClickListener(this);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View v, @Nullable Bundle savedInstanceState) {

        // Kept in a field so logWindowInsets can pad it later; it becomes the support action bar
        // before the base class sets up the bar.
        toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        return super.setupActionBar(v, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisibilityChanged(boolean makingVisible) {
        super.onVisibilityChanged(makingVisible);

        // Only hiding triggers a dismissal; becoming visible leaves the dialog state alone.
        if (!makingVisible) {
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment; the observer is bound to the fragment's lifecycle, so results
        // are delivered only while it is active.
        viewModel = ViewModelProviders.of(this).get(ContentListViewModel.class);
        viewModel.getResultLiveData().observe(this, observer);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * {@link Observer} on {@link ContentListViewModel#getResultLiveData()}
     */
    private Observer<ViewModelBaseResponse> observer = new Observer<ViewModelBaseResponse>() {
        // Dispatches on the runtime type of response.response; when that is null, the error fields
        // are checked next, errorResponse before validationErrors.
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {

            if (null != response.response) {
                if (response.response instanceof CheckSubscriptionValidityResponse) {
                    CheckSubscriptionValidityResponse psr =
                            ((CheckSubscriptionValidityResponse) response.response);
                    subscriptionValidity = psr.response;

                    // A positive validity check continues the purchase button flow started in
                    // onClick; otherwise the spinner stops and a non-cancelable dialog explains
                    // the mismatch.
                    if (subscriptionValidity.subscriptionStatus == true) {
                        startPurchase();
                    } else {
                        hideProgress();
                        String message = "";
                        // Status codes 1 and 2 select two different mismatch messages.
                        if (subscriptionValidity.subscriptionStatusCode == 1) {
                            message = getString(R.string.account_mismatch);
                        } else if (subscriptionValidity.subscriptionStatusCode == 2) {
                            message = getString(R.string.account_mismatch2);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message).setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog = builder.create();
                        dialog.show();
                    }
                } else if (response.response instanceof AllSubscriptionPlanResponse) {
                    allPlansResponse = (AllSubscriptionPlanResponse) response.response;
                    // Each plan response replaces the stored list instead of appending to it, then
                    // updateProductIds recomputes the ids and requests details if the service is
                    // ready.
                    if (null != allPlansResponse.getResponse().getSubscriptionProductBeanList()) {
                        subscriptionProducts.clear();
                        ArrayList<SubscriptionProductBean> list = new ArrayList<>(
                                Arrays.asList(allPlansResponse.getResponse().getSubscriptionProductBeanList()));
                        subscriptionProducts.addAll(list);
                        updateProductIds();
                    }

                } else if (response.response instanceof SubscriptionPurchaseResponse) {
                    //Purchase status response received
                    SubscriptionPurchaseResponse psr =
                            ((SubscriptionPurchaseResponse) response.response);

                    // Verification finished, so the content view and button that showProgress hid
                    // and disabled are restored here, because hideProgress only hides the spinner.
                    hideProgress();
                    if (null != contentView) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    buttonPurchase.setEnabled(true);
                    // On success, pressing OK pops the back stack through popBackStackNowTo(null)
                    // and then calls showGameFragment; a failed verification only shows a message.
                    if (psr.getResponse().isStatus()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.purchase_successful).setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        getDashboardActivity().popBackStackNowTo(null);
                                        getDashboardActivity().showGameFragment();
                                    }
                                });
                        dialog = builder.create();
                        dialog.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.purchase_verification_failed).setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog = builder.create();
                        dialog.show();
                    }

                }
            } else if (null != response.errorResponse) {
                // Server error: the content is hidden, a toast reports the error code and request
                // URL, and the error view is shown.
                hideProgress();
                if (null != contentView) {
                    contentView.setVisibility(View.GONE);
                }
                showErrorToast(response.errorResponse.errorCode,
                        response.errorResponse.requestUrl);

                if (null != getView()) {
                    getView().findViewById(R.id.error_view).setVisibility(View.VISIBLE);
                }


            } else if (null != response.validationErrors) {
                hideProgress();
                if (null != contentView) {
                    contentView.setVisibility(View.GONE);
                }

                // An empty validation error list hides the content without showing the error view.
                if (response.validationErrors.size() > 0 && null != getView()) {
                    getView().findViewById(R.id.error_view).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * @see #productIds list of product ids.
     * @see PaymentClient#getProductDetails(String[], Product.ProductType)
     */
    private void updateProductIds() {

        // Keeps list order, so for beans with ids "a" and "b" the array becomes {"a", "b"}.
        productIds = new String[subscriptionProducts.size()];
        int i = 0;
        for (SubscriptionProductBean product : subscriptionProducts) {
            productIds[i] = product.getProductId();
            i++;
        }
        // Before the service is ready the ids are only stored, and onServiceReady sends the
        // request later.
        if (serviceReady) {
            paymentClient.getProductDetails(productIds, Product.ProductType.SUBSCRIPTION);
        }
    }

    private SubscriptionProductBean getCurrentProductBean() {
        // Reads the bean selected in the plan fragment on the current page; returns null when the
        // adapter yields no fragment for that position.
        int currentlyFocusedFragmentPosition = pager.getCurrentItem();
        SubscriptionPlanFragment f = (SubscriptionPlanFragment) adapter.instantiateItem(
                pager, currentlyFocusedFragmentPosition);
        if (f != null) {
            return f.getSelectedBean();
        }
        return null;
    }

    private void openSyncSettings() {
        // Opens the system sync settings screen; it is reached only through the account-settings
        // button that onServiceFailed shows for error code 3.
        Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        startActivity(intent);
    }

    /**
     * Shows the fetched products in the plan pager.
     */
    private void showPlans(List<Product> products) {
        // Stored on every call, but the adapter, pager and terms text are built only on the first
        // call after adapter was null.
        productList = products;

        if (adapter == null) {
            adapter = new SubscriptionPagerAdapter(getChildFragmentManager());
            adapter.setProducts(productList);
            adapter.setSubscriptionBeans(subscriptionProducts);
            if (null != getView()) {
                getView().findViewById(R.id.error_view).setVisibility(View.GONE);
            }
            // The purchase button takes the place of the account-settings button that a failed
            // service connection may have shown.
            buttonPurchase.setVisibility(View.VISIBLE);
            buttonAccountSetting.setVisibility(View.GONE);
            setupPager();

            if (null != planTerms) {
                planTerms.setVisibility(View.GONE);
            }
            if (null != planTermsTrial && null != allPlansResponse) {
                // With neither subscription nor API permission, the text depends on
                // getHasNeverSubscribed; with API permission but no subscription, the trial text
                // is used; with an active subscription the text is left unchanged.
                if (!diManager.getPreferences().isSubscriptionOn() && !diManager.getPreferences().isApiPermitted()) {
                    if (allPlansResponse.getResponse().getHasNeverSubscribed()) {
                        planTermsTrial.setText(getResources().getString(
                                R.string.plan_terms_without_trial_end_str));
                    } else {
                        planTermsTrial.setText(
                                getResources().getString(
                                        R.string.plan_terms_without_subscription_end_str));
                    }
                } else {
                    if (!diManager.getPreferences().isSubscriptionOn()) {
                        planTermsTrial.setText(getResources().getString(R.string.plan_terms_trial_str));
                    }
                }
            }
        }

        // These lines run on every call, so a later product list re-shows the content and
        // re-enables the button even when the adapter already exists.
        hideProgress();
        if (null != contentView) {
            contentView.setVisibility(View.VISIBLE);
        }
        buttonPurchase.setEnabled(true);
    }

    /**
     * @see OnPaymentClientUpdateListener#onPurchaseUpdated(List)
     */
    private void handlePurchaseUpdate(List<Purchase> purchases) {
        setSecurityEnabledOnDemand(true, false);

        // Only the first purchase in the list is verified; an empty list leaves the screen
        // unchanged apart from the security call.
        Purchase latest = null;
        if (purchases.size() > 0) {
            latest = purchases.get(0);
        }

        if (null != latest) {
            showProgress();
            // Sends the purchase token and product id for server verification, and the observer's
            // SubscriptionPurchaseResponse branch handles the result.
            viewModel.loadContentByFilters(latest.purchaseToken, null, latest.productId);
        }
    }

    /**
     * Initiate in-app purchase request for the selected product.
     */
    private void startPurchase() {

        // Runs only from the observer after a positive validity check, and does nothing if no plan
        // is selected on the current page.
        SubscriptionProductBean selectedBean = getCurrentProductBean();
        if (null != selectedBean) {

            String productId = selectedBean.getProductId();
            String title = selectedBean.getDescription();
            double price = selectedBean.getPrice();
            String currency = selectedBean.getCurrency();

            Product requested = new Product(productId, title, "", price, currency,
                    Product.ProductType.SUBSCRIPTION);

            // The owned product needs only its id and type, because it is used just for comparison
            // and as the product being replaced.
            Product currentOwned = null;
            if (null != currentPurchase) {
                currentOwned = new Product(currentPurchase.productId, null, null,
                        0, null, Product.ProductType.SUBSCRIPTION);
            }

            // Orientation is locked in every branch below, including the already-purchased dialog.
            lockOrientation();

            if (null == currentOwned) {
                paymentClient.purchase(requested);
            } else {
                // Example: with owned "x" and selected "y", the client gets a change from "x" to
                // "y"; selecting "x" again shows the already-purchased dialog instead.
                if (!currentOwned.id.equals(requested.id)) {
                    paymentClient.purchase(currentOwned, requested);
                } else {
                    setSecurityEnabledOnDemand(true, false);
                    FragmentActivity activity = getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.purchased_already).setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();
                }
            }
        }

    }

    /**
     * Fetch record(s) of previous purchase(s).
     *
     * @see PaymentClient#getPurchaseDetails(Product.ProductType)
     * @see #onPurchaseHistoryListFetched(List)
     * @see #onPurchaseListFetched(List)
     */
    private void fetchPurchaseDetails() {
        // Results arrive in onPurchaseListFetched or onPurchaseHistoryListFetched, and both
        // trigger the validity check.
        paymentClient.getPurchaseDetails(Product.ProductType.SUBSCRIPTION);
    }

    private void setupPager() {
        pager.setAdapter(adapter);

        // Example: with 3 pages, three inactive dots with 8-pixel side margins are added and the
        // first is marked active; with one page no dots are added.
        dotCount = adapter.getCount();
        dots = new AppCompatImageView[dotCount];

        if(dotCount > 1){
            for (int i = 0; i < dotCount; i++) {
                dots[i] = new AppCompatImageView(getContext());
                dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.non_active_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8,0,8,0);
                sliderDots.addView(dots[i], params);
            }
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.active_dot));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to inactive and then marks the selected one, so moving to page
                // 2 of 3 leaves only dots[2] active.
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showUnavailableError() {
        if (null != contentView) {
            contentView.setVisibility(View.GONE);
        }
        if (null != getView()) {
            // Replaces the error view's text with the account-unavailability message before
            // showing it; the content view stays hidden.
            TextView tv = getView().findViewById(R.id.error_view);
            tv.setText(R.string.google_account_unavailability);
            getView().findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_purchase) {
            // Debounces the button and then starts the flow by fetching purchases, not by
            // purchasing directly; startPurchase runs only after the validity response arrives.
            UiHelper.debounceClick(v,handler);

            fetchPurchaseDetails();

        } else if (v.getId() == R.id.btn_account_setting) {
            openSyncSettings();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenTag() {
        return "Change Subscription View";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is passed to the dashboard activity, and the event still goes to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().onHomePressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // LIFE_CYCLE ///////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // A ready service keeps its client across resumes; otherwise the spinner shows until the
        // new client reports ready or failed.
        if (!serviceReady) {
            showProgress();
            if (paymentClient != null) {
                paymentClient.destroy();
            }
            paymentClient = PaymentClientFactory.getPaymentClient(
                    getActivity(), this, 1);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the client when the fragment is destroyed; onResume destroys a client only when
        // it replaces it.
        if (paymentClient != null) {
            paymentClient.destroy();
        }
    }

    //PAYMENT CLIENT CALLBACKS///////////////////////////

    @Override
    public void onAlreadyOwned() {
        setSecurityEnabledOnDemand(true, false);
        showProgress();
        // Verifies the token of currentPurchase, which the purchase list or history callback set
        // before the purchase started.
        viewModel.loadContentByFilters(currentPurchase.purchaseToken, null, currentPurchase
                .productId);
    }

    @Override
    public void onProductListFetchError(int errorCode, String message) {
        // Only the spinner is hidden; the content view that showProgress hid stays hidden.
        hideProgress();
    }

    @Override
    public void onProductListFetched(List<Product> productList) {

        // Passes showPlans to the inherited handler instead of running it inside the payment
        // client's callback.
        handler.post(() -> showPlans(productList));
    }

    @Override
    public void onPurchaseError(int errorCode, String message) {
        setSecurityEnabledOnDemand(true, false);
        // The dialog is built only while the fragment is attached to an activity, because the
        // builder needs that activity.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.purchase_failed).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Checks subscription validity for the most recent purchase in the history.
     */
    @Override
    public void onPurchaseHistoryListFetched(List<Purchase> history) {
        // The first history entry becomes currentPurchase; an empty history leaves currentPurchase
        // as it was.
        if (history.size() > 0) {
            currentPurchase = history.get(0);
            viewModel.loadContentByName(history.get(0).purchaseToken);
        } else {
            viewModel.loadContentByName("");
        }
    }

    /**
     * Checks subscription validity for the most recent existing purchase.
     */
    @Override
    public void onPurchaseListFetched(List<Purchase> purchases) {

        // Unlike the history callback, an empty list resets currentPurchase to null, so
        // startPurchase then makes a plain purchase.
        if (purchases.size() > 0) {
            currentPurchase = purchases.get(0);
        } else {
            currentPurchase = null;
        }

        if (null != currentPurchase) {
            viewModel.loadContentByName(currentPurchase.purchaseToken);
        } else {
            viewModel.loadContentByName("");
        }
    }

    @Override
    public void onPurchaseUpdated(final List<Purchase> purchases) {

        // Purchase results are deferred through the handler, as the product list is.
        handler.post(() -> handlePurchaseUpdate(purchases));
    }

    @Override
    public void onServiceDisconnected() {
        serviceReady = false;
        hideProgress();
    }

    @Override
    public void onServiceFailed(int errorCode,
                                String message) {
        serviceReady = false;
        // Dropping the adapter makes the next product list rebuild the pager, button visibility
        // and terms text.
        adapter = null;
        hideProgress();

        // Error code 3 swaps the purchase button for the account-settings button and shows the
        // unavailable message; other codes only stop the spinner.
        if (3 == errorCode) {
            //Show user the error
            buttonPurchase.setVisibility(View.GONE);
            buttonAccountSetting.setVisibility(View.VISIBLE);
            showUnavailableError();
        }
    }
    /**
     * Fetches the available products once the payment service is ready.
     */
    @Override
    public void onServiceReady() {
        serviceReady = true;
        // Covers the case where the plan list arrived before the service was ready; otherwise
        // updateProductIds makes the request when the plan list arrives.
        if (productIds != null) {
            paymentClient.getProductDetails(productIds, Product.ProductType.SUBSCRIPTION);
        }
        viewModel.loadContentDefault();
    }

    @Override
    public void onUserCanceled() {
        setSecurityEnabledOnDemand(true, false);
        // Cancellation shows the same purchase-failed message as onPurchaseError.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.purchase_failed).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    protected void logWindowInsets(int insetLeft, int insetTop, int insetRight, int insetBottom, int insetBottom2) {
        super.logWindowInsets(insetLeft, insetTop, insetRight, insetBottom, insetBottom2);
        if (null != toolbar) {
            // The top inset becomes toolbar padding, so the toolbar content sits below the system
            // bar area.
            toolbar.setPadding(0, insetTop, 0, 0);
        }
        if (null != buttonPurchase) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonPurchase.getLayoutParams();
            // Example: a dimension of 16 px and a bottom inset of 48 px give a bottom margin of 64
            // px.
            params.bottomMargin = (int) getResources().getDimension(R.dimen.subscription_bottom_margin) + insetBottom;
            buttonPurchase.setLayoutParams(params);
        }
    }

    public void showProgress() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (null != contentView) {
            contentView.setVisibility(View.GONE);
        }


        // Disabling the button blocks further purchase clicks until showPlans or the purchase
        // branch of the observer enables it again.
        buttonPurchase.setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideProgress() {
        // Only the spinner is hidden; callers restore the content view and button themselves when
        // they need them.
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }

    }

}
