/*
 * Static UI helpers: a currency-to-locale map built once at class load and used to look up
 * currency symbols, a counting text animation, dp-to-pixel conversion, a one-second click lock,
 * width-fit bitmap scaling and immersive full-screen flags.
 */
package com.belvilio.kai.ui.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class UiHelper {
    /**
     * Sorted by currency code; when several locales share a currency, the last one returned by
     * getAvailableLocales wins, because put replaces the earlier value.
     */
    public static SortedMap<Currency, Locale> currencyLocales;

    static {
        currencyLocales = new TreeMap<>(new Comparator<Currency>() {
            @Override
            public int compare(Currency o1, Currency o2) {
                return o1.getCurrencyCode().compareTo(o2.getCurrencyCode());
            }
        });
        for (Locale locale : Locale.getAvailableLocales()) {
            // Currency.getInstance throws for locales with no country, such as language-only ones,
            // and those locales are skipped.
            try {
                Currency currency = Currency.getInstance(locale);
                currencyLocales.put(currency, locale);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Sets the TextView on each frame to the prefix, the current integer and the suffix: counting
     * 0 to 100 with a "$" prefix shows "$0" up to "$100". A null or empty prefix or suffix is left
     * out.
     */
    public static void animateTextCount(int start, int end, int duration, TextView textView, String prefix, String suffix) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(prefix))
                    sb.append(prefix);
                sb.append(animation.getAnimatedValue().toString());
                if (!TextUtils.isEmpty(suffix))
                    sb.append(suffix);
                textView.setText(sb.toString());
            }
        });
        valueAnimator.start();
    }

    public static float dpToPx(float dp, Context context) {
        // densityDpi divided by DENSITY_DEFAULT (160): on a 480 dpi screen, 10 dp gives 10 × 3 =
        // 30 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Blocks clicks by making the view non-clickable, then makes it clickable again 1000 ms later
     * on the given handler.
     */
    public static void debounceClick(View view, Handler handler) {
        view.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.setClickable(true);
            }
        },   1000);
    }

    public static String getCurrencySymbol(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        // Uses the locale mapped to the currency so the symbol is the one that locale shows;
        // Currency.getInstance throws IllegalArgumentException for an unknown code.
        return currency.getSymbol(currencyLocales.get(currency));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int targetw, int targeth) {
        Bitmap bmpTemp = Bitmap.createBitmap(targetw, targeth, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmpTemp);
        Matrix mTransformer = new Matrix();
        float largest_height = (float) bitmap.getHeight();
        float largest_width = (float) bitmap.getWidth();
        float max_target = targetw;
        // Height of the source after it is fitted to the target width: 200×100 into 400×400 gives
        // sx = 2, a scaled height of 200 and dy = (400-200)/2 = 100.
        float min_target = (max_target / largest_width) * largest_height;
// Scale to the target width, keeping the aspect ratio
        float sx = (float) max_target / largest_width;
        float sy = sx;
        float dx = 0;
// Center the scaled bitmap vertically
        float dy = (targeth-min_target)/2;
        // postTranslate followed by preScale gives a matrix that scales first and translates
        // after, so dy is measured in output pixels.
        mTransformer.postTranslate(dx, dy);
        mTransformer.preScale(sx, sy);
//Draw source image into the new canvas with output image dimensions and matrix settings
        Paint m_scaledPaint = new Paint();
        m_scaledPaint.setFilterBitmap(true);
        mCanvas.drawBitmap(bitmap, mTransformer, m_scaledPaint);
        return bmpTemp;
    }

    public static void enterImmersiveMode(View view) {
        // Hides the status and navigation bars with sticky immersion and lays content out behind
        // them at a stable size.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }
}
