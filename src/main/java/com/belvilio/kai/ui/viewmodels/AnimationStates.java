/*
 * Names the idle state plus the ready, started and completed phases of entry and exit animations.
 */
package com.belvilio.kai.ui.viewmodels;

public enum  AnimationStates {
    NOT_ANIMATING, READY_FOR_ENTRY_ANIMATION, ENTRY_ANIMATION_STARTED, ENTRY_ANIMATION_COMPLETED, READY_FOR_EXIT_ANIMATION, EXIT_ANIMATION_STARTED, EXIT_ANIMATION_COMPLETED
}
