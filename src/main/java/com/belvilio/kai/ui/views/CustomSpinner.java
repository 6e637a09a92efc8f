/*
 * Extends AppCompatSpinner with a context field that holds the context only when the one-argument
 * constructor is used; the other two constructors set it to null. onDetachedFromWindow only
 * delegates.
 */
package com.belvilio.kai.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

@SuppressLint("AppCompatCustomView")
public class CustomSpinner extends AppCompatSpinner {

    Context context;


    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = null;
    }

    public CustomSpinner(Context context) {
        super(context);
        this.context = context;
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = null;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
