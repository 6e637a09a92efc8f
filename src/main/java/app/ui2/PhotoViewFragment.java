/*
 * Shows an array of photo URLs as swipeable, zoomable pages in a ViewPager, each page a PhotoView
 * filled by Glide while a loading view is shown. The fragment can be a child fragment, a dialog or
 * a full screen, and the close button and a tap on a photo remove it in whatever way fits its
 * host. The URLs come from the arguments in onCreate and are saved and restored across state loss,
 * together with the pager's lock state. In dialog form, the window copies the activity's system UI
 * visibility and returns to immersive mode whenever the status bar reappears.
 */
package app.ui2;

import app.screens.SecureScreenFragment;
import app.util.SoundEffects;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * PhotoViewFragment : Class used to show full page zoomable photos.
 */
public class PhotoViewFragment extends SecureScreenFragment
{
    /**
     * Read from the "extra.url" argument, but replaced by the saved copy when the view is
     * recreated from saved state.
     */
    private String[] photoUrls;
    private PhotoPagerAdapter pagerAdapter;
    private AppCompatImageButton closeButton;
    /**
     * Starts at 0 and is not changed in this class, so the pager always opens on the first photo.
     */
    private int currentPage = 0;
    private ViewPager viewPager;
    /**
     * Read from the "extra.certificate.view" argument; it changes only the screen tag.
     */
    private boolean certificateView;
    private Bundle arguments;
    private View loadingView;

    public static PhotoViewFragment newInstance(Bundle arguments) {

        PhotoViewFragment photoViewFragment = new PhotoViewFragment();
        photoViewFragment.setArguments(arguments);

        return photoViewFragment;
    }

    /**
     * True when the pager is a HackyViewPager, the only type whose lock state is saved.
     */
    private boolean isViewPagerLocked() {
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    /**
     * Chooses how to close by host: removed from the parent's child fragment manager, dismissed as
     * a dialog, or popped from the dashboard's back stack.
     */
    private void onCloseClicked(View view) {
        SoundEffects.playClick(requireActivity());

        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().beginTransaction().remove(this).commit();
        } else if (getDialog() != null) {
            dismiss();
        } else {
            SoundEffects.playClick(requireContext());
            getDashboardActivity().goBack();
        }
    }

    /**
     * Loads into the page view the adapter created most recently, which is not always the page
     * currently shown.
     */
    public void loadPhoto(String url) {
        pagerAdapter.loadImage(url);
    }

    @Override
    protected String getScreenTag() {
        if (certificateView)
            return "Certificate View";
        return "Photo View";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disableSecurity runs only on a fresh creation and not when the fragment is restored.
        if (savedInstanceState == null)
            disableSecurity();

        arguments = getArguments();

        photoUrls = arguments.getStringArray("extra.url");
        certificateView = arguments.getBoolean("extra.certificate.view", false);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Forwards window focus changes to the dashboard activity, which otherwise would not see
        // focus moving into the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                MainActivity dashboardActivity = getDashboardActivity();
                if (dashboardActivity != null)
                    dashboardActivity.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void show() {
                super.show();
                // Clearing the flag after super.show lets the window gain focus once it is already
                // on screen.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        };

        // Not focusable until shown; the flag is cleared again in show()
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Set up the system UI.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow()
                .getDecorView().getSystemUiVisibility());

        // Re-enter immersive mode whenever the status bar comes back
        View decorView = dialog.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Runs only when the fullscreen bit has been cleared from the visibility flags.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    UiHelper.enterImmersiveMode(decorView);

            }
        });

        // Make the background transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window is transparent, so only the inflated layout is visible over the screen behind
        // it.
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_photo_view, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // The lock state is saved only for a HackyViewPager and read back in onViewCreated.
        if (isViewPagerLocked())
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());

        // The URLs are saved alongside the arguments so that onViewCreated can rebuild the pager
        // from saved state.
        outState.putStringArray("key_photo_url", photoUrls);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.view_pager);
        closeButton = view.findViewById(R.id.close);
        loadingView = view.findViewById(R.id.loading);


        // On recreation, the saved lock state is applied and the saved URLs take the place of
        // those read from the arguments.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
            photoUrls = savedInstanceState.getStringArray("key_photo_url");
        }

        // A new adapter is built for every view creation from the current photoUrls.
        pagerAdapter = new PhotoPagerAdapter(photoUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one PhotoView for each URL; the photoView field points at the view created last,
     * which loadImage targets.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private String[] urls;

        PhotoView photoView;

        public PhotoPagerAdapter(String[] urls) {
            this.urls = urls;
        }

        /**
         * Closes the fragment in the same three ways as the close button, but without the first
         * click sound.
         */
        private void onPhotoTap(View view, float tapX, float tapY) {

            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction().remove(PhotoViewFragment.this).commit();
            } else if (getDialog() != null) {
                dismiss();
            } else {
                SoundEffects.playClick(requireContext());
                getDashboardActivity().goBack();
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // 1. Create the ImageView, set the proper properties.

            photoView = new PhotoView(container.getContext());


            // Loading starts after photoView is set to this page's new view, so the image goes
            // into the page being built.
            loadImage(urls[position]);

            photoView.setOnViewTapListener((view, x, y) -> onPhotoTap(view, x, y));

            // 2. Add the ImageView to the ViewGroup and return it
            container
                    .addView(photoView, container.getWidth() / 2 * 3, container.getHeight() * 3 / 2);

            return photoView;
        }

        /**
         * Shows the loading view until Glide reports success or failure; both callbacks return
         * false so that Glide still applies the image or its error to the view.
         */
        public void loadImage(String url) {

            showProgress();

            Glide.with(requireActivity())
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            hideProgress();

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            hideProgress();

                            return false;
                        }
                    })
                    .animate(R.anim.zoom_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(android.R.color.transparent)
                    .into(photoView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the item from the ViewGroup
            container.removeView((View) object);
        }

        /**
         * Each URL makes one page.
         */
        @Override
        public int getCount() {
            return urls.length;
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity comparison is
         * enough here.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Return true if the View is associated with the Object
            return view == object;
        }
    }
}
