/*
 * Shows a horizontal, scrollable row of tags in a RecyclerView backed by a TagAdapter.
 * Construction reads margin and padding dimensions from the TagView styleable, with dp-based
 * defaults. addTags turns map entries into non-closable tags. The margin and padding setters take
 * dp and store pixels.
 */
package com.belvilio.kai.ui.views.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.tagview.OnTagClickListener;
import app.tagview.OnTagDeleteListener;
import app.tagview.TagAdapter;
import app.tagview.Tag;
import app.tagview.ViewUtils;

public class SimpleTagView extends RecyclerView {
    private TagAdapter adapter;
    private List<Tag> tags = new ArrayList<>();
    private ViewTreeObserver viewTreeObserver;
    /**
     * Set to true on the first global layout and never reset; the listener stays registered.
     */
    private boolean laidOut = false;

    /**
     * All margins and paddings are held in pixels. Getters return pixels.
     */
    int lineMargin;
    int tagMargin;
    int textPaddingLeft;
    int textPaddingRight;
    int textPaddingTop;
    int textPaddingBottom;


    public SimpleTagView(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public SimpleTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);

    }

    public SimpleTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // The observer is captured during construction, when the view is not yet attached to a
        // window.
        viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                }
            }
        });

        // The same TypedArray goes to the adapter and is then read here, before recycle at the end
        // of init.
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TagView,
                defStyleAttr, defStyleAttr);
        // Horizontal and not reversed, so tags run left to right in a single line.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);
        setHasFixedSize(true);

        adapter = new TagAdapter(context, this, new ArrayList<Tag>(), typedArray);

        setAdapter(adapter);

        // Dimensions are read by positional index in the TagView styleable. Index 2 feeds the
        // bottom padding and index 5 the top. getDimension returns pixels as a float, and the cast
        // truncates the fraction.
        lineMargin = (int) typedArray.getDimension(0,
                ViewUtils.dpToPx(getContext(), 5));

        tagMargin = (int) typedArray.getDimension(1,
                ViewUtils.dpToPx(getContext(), 5));

        textPaddingLeft = (int) typedArray.getDimension(3,
                ViewUtils.dpToPx(getContext(), 4));

        textPaddingRight = (int) typedArray.getDimension(4,
                ViewUtils.dpToPx(getContext(), 4));

        textPaddingTop = (int) typedArray.getDimension(5,
                ViewUtils.dpToPx(getContext(), 3));

        textPaddingBottom = (int) typedArray.getDimension(2,
                ViewUtils.dpToPx(getContext(), 3));

        // After recycle the TypedArray must not be read again.
        typedArray.recycle();
    }

    public void addTag(final Tag tag) {
        adapter.addTag(tag);
        // Scrolls toward the item count, which is the end of the list after the insert.
        smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * HashMap iteration order is unspecified, so tags may not appear in the caller's order. A null
     * map throws on keySet.
     */
    public void addTags(HashMap<String, String> data) {
        Iterator<String> iter = data.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = data.get(key);

            // The map value becomes the tag text and the key is attached as data.
            Tag tag = new Tag(value, 0);
            tag.closable = false;
            tag.textColor = getResources().getColor(R.color.tag_text_color);
            tag.cachedBackground = getResources().getDrawable(R.drawable.chips_background);
            tag.setData(key);
            addTag(tag);
        }
        // The view is made visible even when the map is empty.
        setVisibility(VISIBLE);
    }

    public void clearTags() {
        adapter.clearTags();
    }

    public int getLineMargin() {
        return lineMargin;
    }

    public int getTagMargin() {
        return tagMargin;
    }

    /**
     * Reads the adapter's list, not the local tags field.
     */
    public List<Tag> getTags() {
        return adapter.getTags();
    }

    public int getTexPaddingBottom() {
        return textPaddingBottom;
    }

    public int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    public int getTextPaddingRight() {
        return textPaddingRight;
    }

    public int getTextPaddingTop() {
        return textPaddingTop;
    }

    public void setLineMargin(float lineMargin) {
        // Only stores the converted value. Nothing here requests a new layout or rebinds the tags.
        this.lineMargin = ViewUtils.dpToPx(getContext(), lineMargin);

    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        // Writes the adapter's public listener field directly, replacing any earlier listener.
        adapter.listener = onTagClickListener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener tagImp) {
        adapter.getClass();
    }

    public void setTagMargin(float tagMargin) {
        this.tagMargin = ViewUtils.dpToPx(getContext(), tagMargin);

    }

    public void setTexPaddingBottom(float padding) {
        // Same dp-to-pixel conversion as the other setters. The name keeps the "Tex" spelling of
        // its getter.
        textPaddingBottom = ViewUtils.dpToPx(getContext(), padding);

    }

    public void setTextPaddingLeft(float textPaddingLeft) {
        this.textPaddingLeft = ViewUtils.dpToPx(getContext(), textPaddingLeft);

    }

    public void setTextPaddingRight(float textPaddingRight) {
        this.textPaddingRight = ViewUtils.dpToPx(getContext(), textPaddingRight);

    }

    public void setTextPaddingTop(float textPaddingTop) {
        this.textPaddingTop = ViewUtils.dpToPx(getContext(), textPaddingTop);

    }
}
