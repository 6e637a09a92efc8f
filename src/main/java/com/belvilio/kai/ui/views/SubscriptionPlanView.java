/*
 * Radio button whose button image is a bitmap snapshot of a separately inflated plan card that is
 * never added to the view hierarchy. init inflates the card and captures it. Each setter edits the
 * card's text, visibility or size and then recaptures it, so the drawn image matches the latest
 * change. setChecked recolors the card: checked gives the red background with white title text,
 * unchecked gives the gray background with the normal text color.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belvilio.kai.R;

public class SubscriptionPlanView extends AppCompatRadioButton {

    /**
     * The detached card layout that every snapshot is taken from.
     */
    private View planView;
    private View titleContainer;
    private View viewContainer;
    /**
     * Public for direct access, but edits made through these fields only appear after a later
     * setter or setChecked recaptures the card.
     */
    public TextView txtType;
    public TextView txtTypeDes;
    public TextView price;
    public TextView priceTxtType;
    public TextView profit;

    public SubscriptionPlanView(Context context) {
        super(context);
        init();
    }

    public SubscriptionPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // If setChecked has already inflated a card before init runs, this replaces it with a
        // fresh one; inflateView reads isChecked, so the new card keeps the matching colors.
        planView = inflateView();
        refreshButtonDrawable();
    }

    private View inflateView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the card root gets no layout params and is sized only by the
        // unspecified measure in captureDrawable.
        final View view = layoutInflater.inflate(R.layout.layout_subscription_plan,null);
        titleContainer = view.findViewById(R.id.title_container);
        viewContainer = view.findViewById(R.id.view_container);
        txtType = view.findViewById(R.id.txt_type);
        txtTypeDes = view.findViewById(R.id.txt_type_des);
        price = view.findViewById(R.id.price);
        priceTxtType = view.findViewById(R.id.price_txt_type);
        profit = view.findViewById(R.id.profit);

        // Mirrors the coloring in setChecked, so a card inflated after the checked state was set
        // starts with matching colors.
        if(isChecked()) {
            titleContainer.setBackgroundColor(getContext().getResources().getColor(R.color.cpb_color_normal));
            viewContainer.setBackground(getContext().getDrawable(R.drawable.round_red_bg));
            txtType.setTextColor(getContext().getResources().getColor(android.R.color.white));
            txtTypeDes.setTextColor(getContext().getResources().getColor(android.R.color.white));
        } else {
            titleContainer.setBackgroundColor(getContext().getResources().getColor(R.color.plan_title_color_normal));
            viewContainer.setBackground(getContext().getDrawable(R.drawable.round_gray_bg));
            txtType.setTextColor(getContext().getResources().getColor(R.color.text_color));
            txtTypeDes.setTextColor(getContext().getResources().getColor(R.color.text_color));
        }

        return view;
    }


    private void refreshButtonDrawable() {
        BitmapDrawable newDrawable;

        // planView must already be assigned; init and setChecked both inflate before reaching
        // here.
        final View view = getView();
        newDrawable = captureDrawable(view);

        setButtonDrawable(newDrawable);
    }

    private BitmapDrawable captureDrawable(View view) {
        // Measures with no size limits and lays the card out at its own preferred size. It then
        // renders the card into the drawing cache and copies the cached bitmap.
        view.setDrawingCacheEnabled(true);

        int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(measureWidth, measuredHeight);

        // Without this layout pass the card would have zero size and nothing to draw.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        // Copied because the cache bitmap belongs to the view and is dropped once caching is
        // turned off on the next line.
        Bitmap captureBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getContext().getResources(), captureBitmap);
    }

    public View getView() {
        return planView;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Covers setChecked running before init has assigned planView.
        if(planView == null)
            planView = inflateView();
        if(checked) {
            titleContainer.setBackgroundColor(getContext().getResources().getColor(R.color.cpb_color_normal));
            viewContainer.setBackground(getContext().getDrawable(R.drawable.round_red_bg));
            txtType.setTextColor(getContext().getResources().getColor(android.R.color.white));
            txtTypeDes.setTextColor(getContext().getResources().getColor(android.R.color.white));
        } else {
            titleContainer.setBackgroundColor(getContext().getResources().getColor(R.color.plan_title_color_normal));
            viewContainer.setBackground(getContext().getDrawable(R.drawable.round_gray_bg));
            txtType.setTextColor(getContext().getResources().getColor(R.color.text_color));
            txtTypeDes.setTextColor(getContext().getResources().getColor(R.color.text_color));
        }
        // Recaptured so the button image shows the new colors.
        refreshButtonDrawable();
    }

    public void setPrice(String price) {
        this.price.setText(price);
        refreshButtonDrawable();
    }

    public void setPricetxt(String pricetxt) {
        this.priceTxtType.setText(pricetxt);
        refreshButtonDrawable();
    }

    public void setProfitAmount(String amount) {
        this.profit.setText(amount);
        refreshButtonDrawable();
    }

    public void setProfitVisibility(int visibility) {
        this.profit.setVisibility(visibility);
        refreshButtonDrawable();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setTxtType(String txtType) {
        this.txtType.setText(txtType);
        refreshButtonDrawable();
    }

    public void setTxtTypeDes(String amount) {
        this.txtTypeDes.setText(amount);
        refreshButtonDrawable();
    }

    public void setTxtTypeDesVisibility(int visibility) {
        this.txtTypeDes.setVisibility(visibility);
        refreshButtonDrawable();
    }

    /**
     * viewContainer is a child inside the card, so it has layout params to change; the new size
     * takes effect when captureDrawable measures the card again.
     */
    public void setViewContainerSize(int width, int height) {
        ViewGroup.LayoutParams viewParam = viewContainer.getLayoutParams();
        viewParam.width = width;
        viewParam.height = height;
        viewContainer.setLayoutParams(viewParam);
        refreshButtonDrawable();
    }
}
