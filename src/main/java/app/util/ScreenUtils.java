/*
 * Static helpers that size and style views from the display metrics: pixel-to-dp conversion,
 * screen size classification, a screen-sized bitmap drawn from a drawable, a styled clickable
 * link, and orientation-dependent padding, margins and height for views. The layout helpers read
 * pixel sizes through getScreenSizePx and cast the view's layout params to
 * RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvilio.kai.R;
import com.klinker.android.link_builder.Link;

import java.util.Random;

public class ScreenUtils {

    public static float DEFAULT_SCALE = 0.75f;

    public static void applyTextStyle(Context context, TextView tView,  boolean scale) {
    }

    /**
     * Builds a bold, underlined link in the cpb_red color for both normal and highlighted states,
     * firing listener on click.
     */
    public static Link createStyledLink(Context context, String text, Link.OnClickListener listener ) {
        Link link = new Link(text);
        link.setTextColor(context.getResources().getColor(R.color.cpb_red));
        link.setTextColorOfHighlightedLink(context.getResources().getColor(R.color.cpb_red));
        link.setUnderlined(true);
        link.setBold(true);
        link.setOnClickListener(listener);
        return link;
    }

    /**
     * Returns a value from min to max inclusive: min 3, max 5 gives nextInt(3), so 0 to 2 plus 3.
     * max must be at least min, or nextInt gets a bound of zero or less and throws.
     */
    public static int randomInRange(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Draws the drawable stretched over a bitmap whose pixel size equals the screen size in dp: a
     * 1080x1920 px screen at density 3 gives a 360x640 bitmap.
     */
    public static Bitmap drawableToBitmap(Context c, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(c, drawableRes);
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        Bitmap bitmap = Bitmap.createBitmap((int)dpWidth, (int)dpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returns {height, width} in dp, the reverse order of getScreenSizePx; c must be an Activity
     * because of the cast.
     */
    public static float[] getScreenSizeDp(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((Activity) c).getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        float[] size = new float[2];
        size[0] = metrics.heightPixels;
        size[1] = metrics.widthPixels;


        float density = c.getResources().getDisplayMetrics().density;
        size[0] = metrics.heightPixels / density;
        size[1] = metrics.widthPixels / density;
        return size;
    }

    /** Screen size class: small / normal / large / x-large. */
    public static String getScreenSizeName(Context context){
        // A null context, or a size bit pattern matching none of the four classes, yields
        // "undefined".
        if (context == null) {
            return "undefined";
        }
        else if((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            return "large";
        }
        else if((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            return "normal";
        }
        else if((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            return "small";
        }
        else if((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            return "x-large";
        }
        else {
            return "undefined";
        }
    }

    /**
     * Returns {width, height} in pixels from the resources' display metrics.
     */
    public static int[] getScreenSizePx(Context context){
        int[] size = new int[2];
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        size[0] = displayMetrics.widthPixels;
        size[1] = displayMetrics.heightPixels;
        return size;
    }

    /**
     * Applies a 20 dp top padding in portrait and none in landscape, and in both cases centers the
     * view vertically in its RelativeLayout parent.
     */
    public static void applyLayoutPadding(Context mContext, View vw, int corner, int viewHeight, boolean portrait){
        int[] szpx = ScreenUtils.getScreenSizePx(mContext);
        int margin = 0;
        float fPadding = 20;
        int dpPadding;
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels rounding to nearest: at density 2.75, 20*2.75+0.5 = 55.5, cast
        // to 55.
        dpPadding = (int) (fPadding * scale + 0.5f);

        if(portrait){
            int xs = szpx[0] /2;
            vw.setPadding(0, dpPadding, 0, 0);
        }
        else {
            margin = szpx[1] /2 ;

            vw.setPadding(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vw.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        vw.setLayoutParams(layoutParams);

    }


    /**
     * Portrait centers the view with zero margins; landscape anchors it below a title bar chosen
     * by viewName and replaces only its top margin.
     */
    public static void applyLayoutMargins(Context mContext, View vw, int corner, int viewHeight, boolean portrait, String viewName){
        int[] szpx = ScreenUtils.getScreenSizePx(mContext);

        int margin = 0;
        final float scale = mContext.getResources().getDisplayMetrics().density;

        if(portrait){
            margin = (int)(szpx[0] * .15f);
            vw.setPadding(0, 0, 0, 0);
        }
        else {
            // Landscape top margin is 2% of screen height, or 10% for the blocked content view: on
            // a 1080 px tall screen that is 21 or 108 px.
            if(!viewName.equals("Blocked Content View")) {
                margin = (int)(szpx[1] * .02f);
            }
            else {
                margin = (int)(szpx[1] * .1f);
            }
            vw.setPadding(0, 0, 0, 0);
        }

        if(portrait) {
            // Portrait: vertically centered, no margins
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vw.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Drops any BELOW anchor left from a landscape layout so the vertical centering takes
            // effect.
            layoutParams.removeRule(RelativeLayout.BELOW);
            // szpx[0] is the width: 1080 px wide gives a height of 841 px.
            layoutParams.height = (int)(szpx[0]*.779f);
            vw.setLayoutParams(layoutParams);


            // getLayoutParams returns the instance just set, so lps and layoutParams are one
            // object and the zero margins reach the view.
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) vw.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            vw.setLayoutParams(lps);
        }
        else {
            // Landscape: placed below the title bar with a top margin
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vw.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            // szpx[1] is the height: 1080 px tall gives 818 px.
            layoutParams.height = (int)(szpx[1]*.758f);
            // Any other viewName gets no BELOW rule.
            if (viewName.equals("Content List View")){
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar_stub);
            }
            else if (viewName.equals("Blocked Content View")) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
            }
            else if (viewName.equals("Removed Items View")){
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
            }
            else if (viewName.equals("Safe Channel View")){
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
            }
            vw.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) vw.getLayoutParams();
            // Left, right and bottom margins are kept; only the top margin is replaced by the
            // computed value.
            int leftR = layoutParams.leftMargin;
            int topR = margin;
            int rightR = layoutParams.rightMargin;
            int bottomR = layoutParams.bottomMargin;
            layoutParams.setMargins(leftR, topR, rightR, bottomR);
            vw.setLayoutParams(lps);

        }
    }

}
