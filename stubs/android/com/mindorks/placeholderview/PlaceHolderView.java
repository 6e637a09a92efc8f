// Stands in for the PlaceHolderView library's com.mindorks.placeholderview.PlaceHolderView.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of plain item objects. Each item is shown with its @Layout; on binding, its @View fields
 * get their views, its @Click methods are wired to their views and its @Resolve methods are called.
 */
public class PlaceHolderView extends RecyclerView {

    private final List<Object> items = new ArrayList<>();

    public PlaceHolderView(Context context) {
        this(context, null);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ItemAdapter());
    }

    public Builder getBuilder() {
        return new Builder();
    }

    /** Adds an item at the end of the list. */
    public PlaceHolderView addView(Object item) {
        items.add(item);
        getAdapter().notifyItemInserted(items.size() - 1);
        return this;
    }

    /** Removes every item. */
    @Override
    public void removeAllViews() {
        if (getAdapter() == null) {
            // Called while RecyclerView's constructor runs, before this view's list exists.
            super.removeAllViews();
            return;
        }
        items.clear();
        getAdapter().notifyDataSetChanged();
    }

    /** Sets up the list; each call returns the builder for the next. */
    public class Builder {
        public Builder setHasFixedSize(boolean hasFixedSize) {
            PlaceHolderView.this.setHasFixedSize(hasFixedSize);
            return this;
        }

        public Builder setItemViewCacheSize(int size) {
            PlaceHolderView.this.setItemViewCacheSize(size);
            return this;
        }

        public Builder setLayoutManager(LayoutManager layoutManager) {
            PlaceHolderView.this.setLayoutManager(layoutManager);
            return this;
        }
    }

    private class ItemAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // In this stub the item's @Layout id doubles as the view type, so items sharing a
            // layout share recycled holders, and an item class without @Layout throws
            // NullPointerException here.
            return items.get(position).getClass().getAnnotation(Layout.class).value();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Object item = items.get(position);
            View root = holder.itemView;
            try {
                // This stub binds by reflection on every bind and reads only the item class's own
                // declared fields and methods, so annotated members inherited from a superclass
                // are neither bound, wired nor called.
                for (Field field : item.getClass().getDeclaredFields()) {
                    com.mindorks.placeholderview.annotations.View bind =
                            field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                    if (bind != null) {
                        field.setAccessible(true);
                        field.set(item, root.findViewById(bind.value()));
                    }
                }
                for (Method method : item.getClass().getDeclaredMethods()) {
                    Click click = method.getAnnotation(Click.class);
                    View clicked = click != null ? root.findViewById(click.value()) : null;
                    if (clicked != null) {
                        clicked.setOnClickListener(v -> call(method, item));
                    }
                }
                for (Method method : item.getClass().getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resolve.class)) {
                        call(method, item);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static void call(Method method, Object item) {
        try {
            method.setAccessible(true);
            method.invoke(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }
}
