/*
 * Tracks a screen's entry and exit animation as a one-way state machine stored in LiveData: not
 * animating, ready for entry, entry started, entry completed, ready for exit, exit started, exit
 * completed. The guarded methods advance only from the expected previous state, so out-of-order
 * callbacks are ignored. setEntryAnimationCompleted, setExitAnimationCompleted and
 * setReadyForExitAnimation jump straight to their state. Nothing shown returns to NOT_ANIMATING,
 * so setReadyForEntryAnimation can take effect at most once per instance.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belvilio.kai.ui.viewmodels.AnimationStates;

import app.log.Logger;

public class AnimationViewModel extends AndroidViewModel {
    Logger log = Logger.forClass(AnimationViewModel.class);

    /**
     * The field initializer below runs before this body, so the LiveData already exists here and
     * getValue is never null afterwards; setValue must be called on the main thread.
     */
    public AnimationViewModel(@NonNull Application application) {
        super(application);
        animationState.setValue(AnimationStates.NOT_ANIMATING);
    }

    private MutableLiveData<AnimationStates> animationState = new MutableLiveData<>();

    public void onEntryAnimationFinished() {
        if (animationState.getValue() == AnimationStates.ENTRY_ANIMATION_STARTED){
            animationState.setValue(AnimationStates.ENTRY_ANIMATION_COMPLETED);
        }
    }

    public void onEntryAnimationStarted() {
        if (animationState.getValue() == AnimationStates.READY_FOR_ENTRY_ANIMATION){
            animationState.setValue(AnimationStates.ENTRY_ANIMATION_STARTED);
        }
    }

    public void onExitAnimationFinished() {
        log.debug("VM","exitAnimationCompleted");
        if (animationState.getValue() == AnimationStates.EXIT_ANIMATION_STARTED) {
            log.debug("VM","value changed");
            animationState.setValue(AnimationStates.EXIT_ANIMATION_COMPLETED);
        }
    }

    public void onExitAnimationStarted() {
        if (animationState.getValue() == AnimationStates.READY_FOR_EXIT_ANIMATION){
            animationState.setValue(AnimationStates.EXIT_ANIMATION_STARTED);
        }
    }

    public MutableLiveData<AnimationStates> getAnimationState() {
        return animationState;
    }

    public boolean isEntryAnimationCompleted() {
        return animationState.getValue() == AnimationStates.ENTRY_ANIMATION_COMPLETED;
    }

    public void setEntryAnimationCompleted() {
        animationState.setValue(AnimationStates.ENTRY_ANIMATION_COMPLETED);
    }

    public void setExitAnimationCompleted() {
        animationState.setValue(AnimationStates.EXIT_ANIMATION_COMPLETED);
    }

    public void setReadyForExitAnimation() {
        animationState.setValue(AnimationStates.READY_FOR_EXIT_ANIMATION);
    }

    public void setReadyForEntryAnimation() {
        if (animationState.getValue() == AnimationStates.NOT_ANIMATING) {
            animationState.setValue(AnimationStates.READY_FOR_ENTRY_ANIMATION);
        }
    }

    /**
     * Moves to ready-for-exit only after entry has completed; while entry is still running the
     * call does nothing, whereas setReadyForExitAnimation forces the state.
     */
    public void prepareExitAnimation() {
        log.info("animation status value " + animationState.getValue());
        if (animationState.getValue() == AnimationStates.ENTRY_ANIMATION_COMPLETED) {
            animationState.setValue(AnimationStates.READY_FOR_EXIT_ANIMATION);
        }
    }

}
