/*
 * Drives the BingSpeechRecognizer singleton with a Recorder that turns each SpeechListener
 * callback into a string in events, so the exact order can be compared.
 * MicrophoneRecognitionClient is told what it will hear through a static setter, and tearDown sets
 * it back to null so that later tests hear nothing. The main looper is idled after initialize and
 * again after start, so callbacks posted to the main thread have run before events is checked.
 */
package app.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.microsoft.cognitiveservices.speechrecognition.MicrophoneRecognitionClient;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.speech2.SpeechListener;

/** What the child says reaches the listener only between start and the end of that session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BingSpeechRecognizerTest {

    /**
     * JUnit makes a new test instance per test, so this list always starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        MicrophoneRecognitionClient.setHeardText(null);
    }

    @Test
    public void speechIsHandedOnOnlyAfterStart() {
        // MediaInfo(100, 0) gives any sound played a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MicrophoneRecognitionClient.setHeardText("show me tigers");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BingSpeechRecognizer recognizer = BingSpeechRecognizer.getInstance();

        recognizer.initialize(activity, new Recorder());
        shadowOf(Looper.getMainLooper()).idle();
        // initialize alone records nothing, even though the heard text is already set.
        assertEquals(new ArrayList<String>(), events);

        recognizer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful session yields start, then one partial with the heard text, then success,
        // and no status, result or stop callback.
        assertEquals(Arrays.asList("start", "partial show me tigers", "success"), events);
        recognizer.destroy();
    }

    /**
     * Each callback becomes one string, and the status and text callbacks include their argument,
     * so a single assertEquals checks both order and content.
     */
    private class Recorder implements SpeechListener {
        @Override public void onSuccess() { events.add("success"); }
        @Override public void onStatus(RecognitionStatus status) { events.add("status " + status); }
        @Override public void onPartial(String text) { events.add("partial " + text); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onStart() { events.add("start"); }
        @Override public void onStopped() { events.add("stopped"); }
        @Override public void onResult(String text) { events.add("result " + text); }
    }
}
