/*
 * Builds one subscription-plan page per pair of products. Each page passes the monthly and yearly
 * product and their matching beans to SubscriptionPlanFragment in a bundle. Products and beans are
 * read by the same index, so both lists must be in the same order.
 */
package app.ui.adapters;

import app.screens.SubscriptionPlanFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belvilio.kai.corella.models.subscription.SubscriptionProductBean;
import com.belvilio.kai.payments.Product;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SubscriptionProductBean> subscriptionBeans = new ArrayList<>();
    private List<Product> products;

    public SubscriptionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Neither setter calls notifyDataSetChanged, so the pager must be notified after the lists
     * change.
     */
    public void setSubscriptionBeans(ArrayList<SubscriptionProductBean> subscriptionBeans) {
        this.subscriptionBeans = subscriptionBeans;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        if (products != null) {
            // Integer division drops an unpaired product: 5 products give 2 pages and the fifth is
            // not shown. Null products give no pages.
            return products.size() / 2;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        //each page takes a pair of products: monthly and yearly
        Bundle bundle = new Bundle();

        // Page 1 reads products 2 and 3 and beans 2 and 3; the beans must cover every index the
        // products do, or get throws.
        bundle.putParcelable("extra.monthly.product", products.get(position * 2));
        bundle.putParcelable("extra.yearly.product", products.get(position * 2 + 1));
        bundle.putParcelable("extra.monthly.product.bean", subscriptionBeans.get(position * 2));
        bundle.putParcelable("extra.yearly.product.bean", subscriptionBeans.get(position * 2 + 1));

        return SubscriptionPlanFragment.newInstance(bundle);
    }
}
