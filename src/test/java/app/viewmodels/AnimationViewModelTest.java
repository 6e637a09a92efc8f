/*
 * Tests AnimationViewModel's state sequence. The state starts as ready for entry, then entry
 * started, entry finished, exit prepared, exit started and exit completed. The current state is
 * read through getAnimationState().
 */
package app.viewmodels;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belvilio.kai.ui.viewmodels.AnimationStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The animation steps a screen goes through: a back press only exits a screen whose entry finished. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationViewModelTest {

    @Test
    public void exitIsPreparedOnlyAfterTheEntryAnimationCompleted() {
        AnimationViewModel model = new AnimationViewModel(RuntimeEnvironment.getApplication());
        model.setReadyForEntryAnimation();
        model.onEntryAnimationStarted();
        // The entry animation has started but not finished here, so this call is expected to leave
        // the state at ENTRY_ANIMATION_STARTED.
        model.prepareExitAnimation();
        assertEquals(AnimationStates.ENTRY_ANIMATION_STARTED, model.getAnimationState().getValue());

        model.onEntryAnimationFinished();
        // Once the entry has finished, the same call is accepted, and the exit steps run through
        // to EXIT_ANIMATION_COMPLETED.
        model.prepareExitAnimation();
        model.onExitAnimationStarted();
        model.onExitAnimationFinished();
        assertEquals(AnimationStates.EXIT_ANIMATION_COMPLETED, model.getAnimationState().getValue());
    }
}
