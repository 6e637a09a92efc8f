/*
 * Builds its page in code as a horizontal RadioGroup holding one plan view per period, read from
 * the fragment arguments, and lets the pager ask which plan's bean is selected.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvilio.kai.corella.models.subscription.SubscriptionProductBean;
import com.belvilio.kai.payments.Product;
import com.belvilio.kai.ui.views.SubscriptionPlanView;

import java.util.Locale;

/**
 * One page of the plan pager: the monthly and the yearly plan of a product pair, as two radio
 * choices of which the monthly one starts checked.
 */
public class SubscriptionPlanFragment extends Fragment {

    private RadioGroup planGroup;

    public static SubscriptionPlanFragment newInstance(Bundle args) {
        SubscriptionPlanFragment fragment = new SubscriptionPlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        planGroup = new RadioGroup(inflater.getContext());
        planGroup.setOrientation(LinearLayout.HORIZONTAL);
        // addPlan returns the new view's id, which check uses to select the monthly plan before
        // the yearly one is added.
        planGroup.check(addPlan("monthly"));
        addPlan("yearly");
        return planGroup;
    }

    /**
     * Adds the plan of "extra.PERIOD.product" with its bean under "extra.PERIOD.product.bean" and
     * returns the id of its radio.
     */
    private int addPlan(String period) {
        // Keys are built from the period, so "monthly" reads "extra.monthly.product"; a missing
        // product makes the title lookup below throw.
        Product product = getArguments().getParcelable("extra." + period + ".product");
        SubscriptionPlanView planView = new SubscriptionPlanView(getContext());
        // A generated id keeps each plan distinct, since check and getCheckedRadioButtonId both
        // work by id.
        planView.setId(View.generateViewId());
        // The bean rides on the view's tag; getSelectedBean casts it back.
        planView.setTag(getArguments().getParcelable("extra." + period + ".product.bean"));
        planView.setTxtType(product.title);
        planView.setTxtTypeDes(product.description);
        // With currency "USD" and price 4.5 this gives "USD 4.50"; Locale.US keeps the decimal
        // point a dot.
        planView.setPrice(String.format(Locale.US, "%s %.2f", product.currency, product.price));
        planGroup.addView(planView);
        return planView.getId();
    }

    /**
     * The bean of the checked plan; null before the page has a view.
     */
    public SubscriptionProductBean getSelectedBean() {
        if (planGroup == null) {
            return null;
        }
        // With nothing checked the id is -1, findViewById finds no view, and the method returns
        // null.
        View checked = planGroup.findViewById(planGroup.getCheckedRadioButtonId());
        return checked != null ? (SubscriptionProductBean) checked.getTag() : null;
    }
}
