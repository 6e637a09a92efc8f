/*
 * Keeps one process-wide SpeechState behind a static accessor, so every caller of getSpeechState
 * sees and changes the same talking flag; the private constructor means the class is never
 * instantiated.
 */
package com.belvilio.kai.ui.activites;

/**
 * State the Unity activities share that no store keeps: whether a talk sent to the scene is
 * still playing.
 */
final class AppContainer {

    private static final SpeechState speechState = new SpeechState();

    private AppContainer() {
    }

    static SpeechState getSpeechState() {
        return speechState;
    }

    /**
     * Set when a talk is sent to the scene, cleared when its playback ends or it is stopped.
     */
    static final class SpeechState {

        /**
         * Plain field with no volatile or locking, so a write on one thread is not guaranteed to
         * be seen by another.
         */
        private boolean talking;

        void onTalkStarted() {
            talking = true;
        }

        void onTalkEnded() {
            talking = false;
        }
    }
}
