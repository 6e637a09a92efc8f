/*
 * Activity layer that hosts screens in the fragmentContainer view and routes media and password
 * events to registered listeners. Navigation methods differ only in animation, back-stack entry
 * and commit mode; each hides the fragment currently in the container and adds the new one on top,
 * so earlier screens stay alive underneath. Events from GameController are first passed to the
 * superclass, then posted to handler to notify the current BaseFragment. Four listener lists fan
 * out content, view, retry and password events; resetContent empties the container and all four
 * lists together.
 */
package app.ui2;

import app.screens.BaseFragment;
import app.image.ContentUpdateListener;
import app.image.ContentViewListener;
import app.image.RetryListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.activites.GameController;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaBaseActivity extends GameController implements PasswordPromptFragment.Callbacks, ContentUpdateListener, ContentViewListener, RetryListener {

    /**
     * Treated as a stack: only the most recently added entry receives password results.
     */
    private List<PasswordPromptFragment.Callbacks> passwordListeners = new ArrayList();
    /**
     * Listener lists allow duplicates and null entries; remove drops only the first matching
     * entry, and the loops below skip nulls.
     */
    private List<ContentUpdateListener> callbacks = new ArrayList();

    private List<ContentViewListener> mediaListeners =new ArrayList();

    private List<RetryListener> playbackListeners =new ArrayList();
    /**
     * Each notifier acts only when the fragment in the container is a BaseFragment; this one calls
     * onBecameVisible when playback ends.
     */
    private void notifyPlaybackEnd() {
        Fragment fragment = getCurrentFragment();

        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBecameVisible();
        }
    }

    /**
     * The end of video playback makes the current fragment's onBecameHidden run.
     */
    private void notifyVideoPlaybackEnd() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBecameHidden();
        }
    }

    /**
     * A video playback error is reported to the current fragment as onFragmentPaused.
     */
    private void notifyVideoPlaybackError() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onFragmentPaused();
        }
    }

    /**
     * A loaded image is reported to the current fragment as onLoadStarted.
     */
    private void notifyImageLoaded() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onLoadStarted();
        }
    }

    /**
     * A media download error is reported to the current fragment as onLoadFinished.
     */
    private void notifyMediaDownloadError() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onLoadFinished();
        }
    }


    /**
     * Method to add a fragment to the child fragments of the given owner
     */
    protected void addChildFragment(int containerViewId, Fragment owner, Fragment fragmentToAdd, String fragmentkey) {
        // Uses the owner's child fragment manager, so the entry is popped by
        // popChildBackStack(owner), not by the activity's back stack.
        owner.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right)
                .add(containerViewId, fragmentToAdd)
                .addToBackStack(fragmentkey)
                .commit();
    }


    /**
     * Method to add a fragment to the Activity
     */
    protected void showFragment(Fragment fragmentToAdd) {
        // Adds no back-stack entry, so Back cannot restore the hidden fragment; resetContent
        // removes it along with the rest.
        Fragment existingFragment = getCurrentFragment();
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right)
                    .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right)
                    .add(R.id.fragmentContainer, fragmentToAdd)
                    .commit();
        }
    }


    /**
     * Method to add a fragment to the Activity
     */
    protected void showFragmentWithTag(Fragment fragmentToAdd, String tag) {
        // Same as showFragment, but the tag serves both as the fragment tag and the back-stack
        // name, so popBackStackTo(tag) can return past this screen.
        Fragment existingFragment = getCurrentFragment();
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right)
                    .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right)
                    .add(R.id.fragmentContainer, fragmentToAdd, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }


    @Override
    public void onCancelled() {
        // Only the most recently added password listener is told; with an empty list the result is
        // dropped.
        if(passwordListeners.size()>0)
        {
            passwordListeners.get(passwordListeners.size()-1).onCancelled();
        }
    }

    @Override
    public void onPasswordVerified() {
        if(passwordListeners.size()>0)
        {
            passwordListeners.get(passwordListeners.size()-1).onPasswordVerified();
        }
    }

    /**
     * Method to add a fragment to the Activity, with a fade animation when animate is set and a slide otherwise
     */
    protected void showFragmentAnimated(Fragment fragmentToAdd, String s, boolean animate) {
        // A true animate selects a fade in and out with no pop animations; a false one uses the
        // same four slide animations as showFragment.
        Fragment existingFragment = getCurrentFragment();
        if (!animate) {
            if (existingFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd)
                        .addToBackStack(s)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .add(R.id.fragmentContainer, fragmentToAdd)
                        .addToBackStack(s)
                        .commit();
            }
        } else {
            if (existingFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,
                                R.anim.fade_out)
                        .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd)
                        .addToBackStack(s)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,
                                R.anim.fade_out)
                        .add(R.id.fragmentContainer, fragmentToAdd)
                        .addToBackStack(s)
                        .commit();
            }
        }

    }


    protected void showDialog(DialogFragment fragment, String tag) {
        // The dialog commits its own transaction, so the tag is what findFragmentByTag later
        // finds.
        fragment.show(getSupportFragmentManager().beginTransaction(), tag);
    }


    /**
     * Pop animations are 0, so going back from this screen happens without animation while
     * entering still slides.
     */
    protected void showFragmentSlide(Fragment fragmentToAdd, String s) {

        Fragment existingFragment = getCurrentFragment();
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            0,
                            0)
                    .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd)
                    .addToBackStack(s)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            0,
                            0)
                    .add(R.id.fragmentContainer, fragmentToAdd)
                    .addToBackStack(s)
                    .commit();
        }
    }

    public void goBack() {
        // Asynchronous: the pop runs on a later frame, so getCurrentFragment still returns the old
        // fragment right after this call.
        getSupportFragmentManager().popBackStack();
    }

    protected void resetContent() {
        // The immediate, inclusive pop with a null name clears the entire back stack before
        // returning, so the next lookup sees what is left in the container.
        getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // What remains is a fragment added without a back-stack entry, for example by
        // showFragment; it is removed so the container ends up empty.
        Fragment existingFragment = getCurrentFragment();
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();
        }

        // All listener lists are cleared here as well, so fragments that register again after the
        // reset start from empty lists.
        mediaListeners.clear();
        callbacks.clear();
        passwordListeners.clear();
        playbackListeners.clear();
    }

    /**
     * Method to add a fragment without any animation, allowing state loss
     */
    protected void showFragmentSafely(Fragment fragmentToAdd, String s) {

        // commitAllowingStateLoss does not throw when called after the state has been saved, but
        // the transaction can be lost if the activity is then recreated.
        Fragment existingFragment = getCurrentFragment();
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(existingFragment).add(R.id.fragmentContainer, fragmentToAdd)
                    .addToBackStack(s)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragmentToAdd)
                    .addToBackStack(s)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // The layout must contain fragmentContainer, time_progress and animationContainer, since
        // the lookups in this class use those ids.
        setContentView(R.layout.activity_scenemanager);
        progressBar = findViewById(R.id.time_progress);
        progressBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Subclasses decide what a tap on the progress view does.
                onTimeProgressClicked();
            }
        });


    }
    /**
     * A tap on the time progress bar.
     */
    protected abstract void onTimeProgressClicked();

    @Override
    protected void logInsets(int left,int top,int right, int bottom, int orientation) {

      super.logInsets(left,top,right,bottom,orientation);
    }

    public View getAnimationContainer() {
        return findViewById(R.id.animationContainer);
    }


    public void popBackStackTo(String s) {
        // Inclusive: the entry named s is popped too, along with every entry above it; the pop is
        // asynchronous.
        getSupportFragmentManager().popBackStack(s, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    public void popChildBackStack(Fragment owner) {
        owner.getChildFragmentManager().popBackStack();
    }


    public void popBackStackNow() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    public void popBackStackNowTo(String s) {
        // Same as popBackStackTo but runs synchronously before returning.
        getSupportFragmentManager().popBackStackImmediate(s, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    public Fragment getCurrentFragment() {
        // Returns the fragment most recently added to the container, even a hidden one, or null
        // when the container is empty.
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }


    public void addCallback(ContentUpdateListener listener)
    {
        callbacks.add(listener);
    }

    @Override
    public void onRetry() {
        // Every retry listener is notified in order of registration; a listener that adds or
        // removes retry listeners during this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (RetryListener listener : playbackListeners) {
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    public void addPlaybackListener(RetryListener listener)
    {
        playbackListeners.add(listener);
    }

    public void addMediaListener(ContentViewListener listener)
    {
        mediaListeners.add(listener);
    }
    public void addListener(PasswordPromptFragment.Callbacks listener)
    {
        passwordListeners.add(listener);
    }
    public void removeCallback(ContentUpdateListener listener)
    {
        callbacks.remove(listener);
    }
    public void removePlaybackListener(RetryListener listener)
    {
        playbackListeners.remove(listener);
    }
    public void removeMediaListener(ContentViewListener listener)
    {
        mediaListeners.remove(listener);
    }

    public void removeListener(PasswordPromptFragment.Callbacks listener)
    {
        passwordListeners.remove(listener);
    }

    @Override
    public void onCancel() {
        // Cancel is broadcast to all retry listeners, unlike password results, which go only to
        // the latest one.
        for (RetryListener listener : playbackListeners) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that does not extend BaseFragment is treated like an empty container.
        Fragment fragment = getCurrentFragment();
        // A fragment that is not a BaseFragment counts as null here.
        BaseFragment currentFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        // While the current BaseFragment is in selection mode the back press is consumed and the
        // activity does nothing.
        if (currentFragment == null || !currentFragment.isSelectionMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onImageLoaded(byte[] data) {
        super.onImageLoaded(data);
        // Posted to handler, so fragment callbacks run after the superclass call has returned and
        // on the handler's thread.
        handler.post(()->{
            notifyImageLoaded();
        });
    }

    @Override
    public void onMediaDownloadErrorOccurred() {
        super.onMediaDownloadErrorOccurred();
        handler.post(()->{
            notifyMediaDownloadError();
        });
    }

    @Override
    public void onPlaybackEnd() {
        super.onPlaybackEnd();

        handler.post(() -> {
            notifyPlaybackEnd();
        });

    }

    @Override
    public void onVideoPlaybackEnd() {
        super.onVideoPlaybackEnd();
        handler.post(() -> {
            notifyVideoPlaybackEnd();
        });

    }

    @Override
    public void onVideoPlaybackErrorOccurred() {
        super.onVideoPlaybackErrorOccurred();
        handler.post(() -> {
            notifyVideoPlaybackError();
        });
    }

    @Override
    public void onContentUpdated(Content content) {
        // Content updates reach every registered update listener; null entries are skipped.
        for (ContentUpdateListener l : callbacks) {
            if (l != null) {
                l.onContentUpdated(content);
            }
        }
    }

    @Override
    public void onContentViewed(Content content) {
        // Views of content are broadcast to every media listener, skipping nulls.
        for (ContentViewListener l : mediaListeners) {
            if (l != null) {
                l.onContentViewed(content);
            }
        }
    }


}
