/*
 * Tests the "google" recognizer that SpeechRecognizerFactory returns. Each test drives
 * Robolectric's shadow of the platform SpeechRecognizer and records every SpeechListener callback,
 * in order, in a Recorder. The first test sets the recognizer up on a worker thread and then idles
 * the main looper. It then runs three sessions: one that ends on a result, one the user ends with
 * stop, and one cancelled with stopListening(false). It also checks the shared static
 * SpeechService.voiceInputActive flag during and after the sessions. The second test checks which
 * callback each device error code maps to.
 */
package app.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.belvilio.kai.speech.cloud.SpeechService;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "google" recognizer the speech screens get from the factory, driven through the device recognizer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechRecognizerFactoryTest {

    /** Records the listener calls in order. */
    private static class Recorder implements SpeechListener {
        /**
         * Each entry is the callback's name plus its argument. The tests compare this whole list
         * with assertEquals, so both the order and the exact text of every entry matter.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onSuccess() { calls.add("success"); }
        /**
         * The entry uses the status's string form, so an error status is recorded as "status
         * RecognitionError".
         */
        @Override public void onStatus(RecognitionStatus status) { calls.add("status " + status); }
        @Override public void onPartial(String text) { calls.add("partial " + text); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onStopped() { calls.add("stopped"); }
        @Override public void onResult(String text) { calls.add("result " + text); }
    }

    /**
     * Builds a results Bundle in the shape the device recognizer delivers: a single candidate
     * under RESULTS_RECOGNITION.
     */
    private static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    /** The start and stop beeps are short sounds the host can play. */
    @Before
    public void setUp() {
        // Every data source the media player opens reports a 100 ms sound with no preparation
        // delay, so the beeps can be prepared and played under the test runner.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** GameConvoScreen sets the recognizer up on a worker thread; the device recognizer is made on the main one. */
    @Test
    public void recognisedTextReachesTheListenerAndEndsTheSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder listener = new Recorder();
        MediaPlayback recognizer = SpeechRecognizerFactory.create("google");
        // The worker is joined before the looper is idled, so any work that initialize posted to
        // the main thread is queued by then. The idle runs that work, so the device recognizer
        // exists before start is called.
        Thread worker = new Thread(() -> recognizer.initialize(activity, listener));
        worker.start();
        worker.join();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        recognizer.start();
        // The flag is set while a session is listening and must be false again by the end of the
        // test.
        assertTrue(SpeechService.voiceInputActive);
        // This is the device recognizer that initialize created; all later triggers go to this one
        // instance, across all three sessions.
        ShadowSpeechRecognizer device = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        device.triggerOnPartialResults(heard("show me"));
        device.triggerOnResults(heard("show me owls"));
        // A late result after the session ended is dropped.
        device.triggerOnResults(heard("again"));

        // A take the user ends still brings its text; a cancelled one does not.
        recognizer.start();
        // A result that arrives after stop still reaches the listener, recorded as "stopped" then
        // "result owls please".
        recognizer.stop();
        device.triggerOnResults(heard("owls please"));
        recognizer.start();
        // After stopListening(false), the result that follows is dropped, so this session leaves
        // only its "start" entry.
        recognizer.stopListening(false);
        device.triggerOnResults(heard("never mind"));

        // The trace below shows three things. The partial result comes before the final result.
        // The late "again" is missing. Neither "never mind" nor a "cancel" entry follows the last
        // start.
        assertEquals(Arrays.asList("start", "partial show me", "result show me owls",
                "start", "stopped", "result owls please", "start"), listener.calls);
        assertFalse(recognizer.isListening());
        assertFalse(SpeechService.voiceInputActive);
    }

    @Test
    public void timeoutCancelsAndOtherErrorsReportRecognitionError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder listener = new Recorder();
        MediaPlayback recognizer = SpeechRecognizerFactory.create("google");
        // Unlike the first test, this one initializes on the test thread, so the device recognizer
        // is available without idling the looper.
        recognizer.initialize(activity, listener);
        ShadowSpeechRecognizer device = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        recognizer.start();
        // A speech timeout is reported as onCancel. Any other error code, such as ERROR_NETWORK
        // here, is reported as onStatus(RecognitionError).
        device.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        recognizer.start();
        device.triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        assertEquals(Arrays.asList("start", "cancel", "start", "status RecognitionError"), listener.calls);
    }
}
