/*
 * Static helpers for content screens: parsing a content-description JSON array with a toast on
 * failure, checking a response's five block flags, opening a URI in another app or showing a
 * dialog when it is missing, and coloring given substrings.
 */
package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.resources.ResourceLookup;
import app.ui.ToastHelper;

import com.google.gson.Gson;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.imageGenerate.ContentDescription;

import java.util.Objects;

public class ContentUtils {

    /**
     * Returns (true, first element) only when the array is non-empty and its sysMsg is not exactly
     * the empty string; a null sysMsg passes. Every other outcome, including malformed JSON or a
     * null array making the length check throw, shows the same toast and returns (false, null).
     */
    public static Pair<Boolean, ContentDescription> parseContentDescription(Context context, String content) {
        try {
            Gson gson = new Gson();
            ContentDescription[] contentDescriptions = gson.fromJson(content, ContentDescription[].class);

            if (contentDescriptions.length > 0) {
                if (!Objects.equals(contentDescriptions[0].getSysMsg(), "")) {
                    return new Pair<>(true, contentDescriptions[0]);
                }
            }

            ToastHelper.showShortToast(context, context.getString(R.string.lesson_no_longer_available));
            return new Pair<>(false, null);
        } catch (Exception e) {
            ToastHelper.showShortToast(context, context.getString(R.string.lesson_no_longer_available));
            return new Pair<>(false, null);
        }
    }

    public static boolean isSafeResponse(CorellaResponse corellaResponse) {
        if (corellaResponse == null) {
            return false;
        }
        // A response counts as acceptable only when it is non-null and none of the five flags is
        // set.
        return !corellaResponse.isBlockedText()
                && !corellaResponse.isFindContent()
                && !corellaResponse.isFindAnswer()
                && !corellaResponse.isAmbiguousContent()
                && !corellaResponse.isInappropriateText();
    }

    public static void openUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            // Empty or null URIs get a non-cancelable dialog whose message is looked up by
            // resource name; its OK button just closes it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final String message = ResourceLookup.getInstance().getStringByName("no_content_uri");
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            try {
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Surrounding whitespace is trimmed before parsing; if no installed app
                    // handles the view intent, a toast reports it instead of crashing.
                    intent.setData(Uri.parse(uri.trim()));
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastHelper.showToastWithDuration(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
            }
        }
    }

    public static void colorSpans(Context context, Spannable spannable, String[] spans, int color) {
        for (int i = 0; i < spans.length; i++) {
            // Only the first occurrence of each span is colored, and the loop stops at the first
            // span not found: for spans "a", "zz", "b" in "ab", "a" is colored and "b" is not.
            int start = spannable.toString().indexOf(spans[i]);
            if (start != -1) {
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, start + spans[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }
    }
}
