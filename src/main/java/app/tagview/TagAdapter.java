/*
 * Shows Tag chips in the SimpleTagView it is given, styling each chip from its Tag fields and from
 * dimension attributes read once from the view's TypedArray. Each bind starts either the fade-in
 * or the fade-out animation, chosen by the fadingIn flag, and both animations report back to this
 * adapter. When a fade-in ends, the adapter waits two seconds, fades out every chip that is
 * currently laid out, and flips the flag. When a fade-out ends, it clears all tags. addTag sets
 * the flag back to fade-in, so each new tag starts the cycle again.
 */
package app.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.views.tagview.SimpleTagView;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> implements Animation.AnimationListener{
	private Context context;
	private List<Tag> tags;
	private TypedArray styledAttributes;

	private SimpleTagView tagView;

	public OnTagClickListener listener;

	private final int tagSpacing;
	private final int margin;
	private final int paddingLeft;
	private final int paddingRight;
	private final int paddingTop;
	private final int paddingBottom;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * True means binds play fade-in. onAnimationEnd sets it to false after a fade-in, and addTag
	 * sets it back to true.
	 */
	private boolean fadingIn = true;

	public TagAdapter(Context context, SimpleTagView tagView, List<Tag> tags, TypedArray styledAttributes) {
		this.context = context;
		this.tags = tags;
		this.styledAttributes = styledAttributes;
		this.tagView = tagView;

		// attribute indices into the styled attributes of the tag view
		this.tagSpacing = (int) styledAttributes
				.getDimension(0, ViewUtils.dpToPx(context, 5f));
		this.margin = (int) this.styledAttributes
				.getDimension(1, ViewUtils.dpToPx(context, 5f));
		this.paddingLeft = (int) this.styledAttributes
				.getDimension(3, ViewUtils.dpToPx(context, 4f));
		this.paddingRight = (int) this.styledAttributes
				.getDimension(4, ViewUtils.dpToPx(context, 4f));
		this.paddingTop = (int) this.styledAttributes
				.getDimension(5, ViewUtils.dpToPx(context, 3f));
		// Bottom padding is read from index 2, while left, right and top come from 3, 4 and 5.
		// Each default is given in dp and converted to pixels.
		this.paddingBottom = (int) this.styledAttributes
				.getDimension(2, ViewUtils.dpToPx(context, 3f));

		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		// Both animations share this adapter as their listener, so onAnimationEnd has to use
		// fadingIn to tell which one finished.
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);
	}

	/**
	 * Builds a new state-list drawable on every call unless the tag already holds a cached one.
	 * The result is not stored back on the tag.
	 */
	private Drawable createBackground(Tag tag) {
		if (tag.cachedBackground != null)
			return tag.cachedBackground;

		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable gradientDrawableNormal = new GradientDrawable();
		gradientDrawableNormal.setColor(tag.backgroundColor);
		gradientDrawableNormal.setCornerRadius(tag.radius);
		if (tag.strokeWidth > 0) {
			// The border is drawn only in the normal state. The pressed state has no stroke.
			gradientDrawableNormal.setStroke(ViewUtils.dpToPx(context, tag.strokeWidth), tag.strokeColor);
		}

		GradientDrawable gradientDrawablePressed = new GradientDrawable();
		gradientDrawablePressed.setColor(tag.pressedColor);
		gradientDrawablePressed.setCornerRadius(tag.radius);
		// The pressed entry must come before the empty state set, because a StateListDrawable uses
		// the first match and an empty set matches every state.
		drawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
		drawable.addState(new int[]{}, gradientDrawableNormal);

		return drawable;
	}

	private void animateView(View view, final int position, Animation animation) {
		view.startAnimation(animation);
	}

	public void addTag(Tag tag) {
		fadingIn = true;
		tags.add(tag);
		// Every tag is rebound after an add, so all visible chips replay the fade-in.
		notifyDataSetChanged();
	}

	public List<Tag> getTags() {
		// Returns the backing list itself, so a caller's changes skip adapter notification.
		return this.tags;
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	@Override
	public void onBindViewHolder(TagViewHolder holder, final int position) {
		final Tag tag = tags.get(position);
		final Drawable background = this.createBackground(tag);

		holder.tagText.setText(tag.text);
		holder.tagText.setVisibility(View.VISIBLE);
		holder.itemView.setBackground(background);
		holder.itemView.setTag(tag);

		// Works on the params RecyclerView already gave the item. The same margin is applied on
		// all four sides, and both dimensions wrap content.
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
		layoutParams.setMargins(this.margin, this.margin, this.margin, this.margin);
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.tagText.getLayoutParams();
		textLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		textLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The padding attributes become margins of the text inside the chip.
		textLayoutParams.setMargins(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);

		holder.tagText.setLayoutParams(textLayoutParams);
		// The size is read in pixels from a dimension resource, so the pixel unit avoids scaling
		// it a second time.
		holder.tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.suggestion_tag_text_size));
		holder.tagText.setTextColor(tag.textColor);

		if (tag.closable) {
			holder.deleteButton.setText(tag.closeText);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			int deletePadding = ViewUtils.dpToPx(context, 2f);
			// Left padding is 2dp, and right padding is paddingRight plus 2dp, which keeps the
			// marker off the rounded edge.
			holder.deleteButton.setPadding(deletePadding, this.paddingTop, this.paddingRight + deletePadding, this.paddingBottom);
			holder.deleteButton.setTextColor(Color.BLACK);
			// closeSize is treated as scaled pixels, so the default 14 follows the user's font
			// scale.
			holder.deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.closeSize);
			holder.deleteButton.setGravity(Gravity.RIGHT);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}

		// Every bind restarts an animation, so rebinding during the two-second hold replays the
		// fade that matches the current flag.
		this.animateView(holder.itemView, position, this.fadingIn ? fadeInAnimation : fadeOutAnimation);
	}

	@Override
	public TagViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tagview_item, parent, false);

		// Set once per created view. The position is looked up at click time because a recycled
		// view can be bound to another tag, and the Tag comes from the view tag set during bind.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					int position = tagView.getChildLayoutPosition(v);
					listener.onTagClick((Tag) v.getTag(), position);
				}
			}
		});

		return new TagViewHolder(view);
	}

	@Override
	public void onViewDetachedFromWindow(final TagViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any animation still running on a view as it leaves the window, so the view does
		// not keep it when reused.
		holder.clearAnimation();
	}

	public void clearTags() {
		tags.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// show for 2 seconds then remove the chips
		if(this.fadingIn) {
			// The Handler posts to the looper of the thread it is created on, which for animation
			// callbacks is the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only chips that are currently laid out have a holder. Positions without one
					// return null and are skipped.
					for (int i = 0; i < tags.size(); i++) {
						TagViewHolder viewHolder = (TagViewHolder)tagView.findViewHolderForAdapterPosition(i);
						if(viewHolder != null) {
							View view = viewHolder.itemView;
							if(view != null)
								animateView(view, i, fadeOutAnimation);
						}
					}
				}
			}, 2000);
			// Flipped straight after scheduling, so the next animation end, the fade-out, takes
			// the clearing branch.
			fadingIn = !fadingIn;
		} else {
			// Empties the shared list and rebinds, so all chips vanish after the fade-out.
			clearTags();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Caches the chip's text and delete views. The root is kept so its animation can be cleared on
	 * detach.
	 */
	public static class TagViewHolder extends RecyclerView.ViewHolder {
		public TextView tagText;
		public TextView deleteButton;
		public View rootView;

		public TagViewHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;
			this.tagText = itemView.findViewById(R.id.tv_tag_item_contain);
			this.deleteButton = itemView.findViewById(R.id.tv_tag_item_delete);
		}

		public void clearAnimation() {
			this.rootView.clearAnimation();
		}
	}
}
