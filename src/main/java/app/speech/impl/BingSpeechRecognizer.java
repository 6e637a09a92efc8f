/*
 * Runs microphone speech recognition through the Cognitive Services microphone client, plays start
 * and stop beeps, and passes recognition events on to a SpeechListener. getInstance hands out one
 * shared instance. initialize must run before start, stop or destroy, because it creates the
 * beeper and the client that those methods use. The listening flag is set by start and cleared by
 * stopListening, onError, a handled final response and destroy. It decides which server callbacks
 * reach the listener.
 */
package app.speech.impl;

import android.app.Activity;

import app.speech2.MediaPlayback;
import app.speech2.SpeechListener;
import app.speech2.SpeechService2;

import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.MicrophoneRecognitionClient;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionResult;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;
import com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionMode;
import com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionServiceFactory;

public class BingSpeechRecognizer implements MediaPlayback, ISpeechRecognitionServerEvents {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BingSpeechRecognizer instance;
    private Activity activity = null;

    private MicrophoneRecognitionClient client = null;
    private SpeechService2 beeper;

    private SpeechListener listener = null;
    /**
     * While false, partial and final responses are ignored and errors rebuild the client instead
     * of being reported.
     */
    private boolean listening = false;

    private BingSpeechRecognizer() {}

    public static BingSpeechRecognizer getInstance() {
        if (instance == null)
            instance =  new BingSpeechRecognizer();
        return instance;
    }

    /**
     * Key handed to the client factory both in initialize and when onError rebuilds the client.
     */
    private String getApiKey() {
        return "YOUR_SPEECH_SUBSCRIPTION_KEY";
    }

    @Override
    public void stopListening(boolean notify) {
        // Cleared before ending the session so partials that arrive while it shuts down are
        // dropped. Passing notify false skips the beep and onStopped, which
        // onFinalResponseReceived relies on to play its own single beep.
        listening = false;
        client.endMicAndRecognition();
        if (listener != null && notify) {
            beeper.playStopBeep();
            listener.onStopped();
        }
    }

    @Override
    public boolean isListening() {
        return this.listening;
    }

    @Override
    public void stop() {
        this.stopListening(true);
    }

    @Override
    public void start() {
        // Ends any running session first, such as the one initialize starts, so that only one
        // microphone session is active.
        client.endMicAndRecognition();
        beeper.playStartBeep();
        // Set before recognition starts so that the first partial results are already forwarded.
        listening = true;
        client.startMicAndRecognition();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void destroy() {
        listening = false;
        client.endMicAndRecognition();
        // The beep players are released here, so initialize has to run again before the next
        // start.
        beeper.release();
        activity = null;
    }

    @Override
    public void initialize(Activity activity, SpeechListener listener) {
        if (this.activity != null) {
            this.activity = null;
        }
        this.activity = activity;
        this.listener = listener;
        this.beeper = SpeechService2.create();
        this.beeper.init(this.activity);

        // Short-phrase mode in US English, with this object as the event sink, so the callbacks
        // below receive every server event.
        client = SpeechRecognitionServiceFactory.createMicrophoneClient(
                        this.activity,
                        SpeechRecognitionMode.ShortPhrase,
                        "en-us",
                        this,
                        this.getApiKey());

        // Recognition starts while listening is still false, so results from this first session
        // are not forwarded to the listener.
        client.startMicAndRecognition();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onAudioEvent(boolean recording) {
    }

    @Override
    public void onError(int code, String message) {
        // While listening, the error ends the session and is reported as RecognitionError.
        // Otherwise the client is rebuilt silently. In both cases listening ends up false.
        if(listening) {
            beeper.playStopBeep();
            client.endMicAndRecognition();

            if (listener != null) {
                listener.onStatus(RecognitionStatus.RecognitionError);
            }
        } else {
            client = SpeechRecognitionServiceFactory.createMicrophoneClient(
                    this.activity,
                    SpeechRecognitionMode.ShortPhrase,
                    "en-us",
                    this,
                    this.getApiKey());
        }

        listening = false;
    }

    @Override
    public void onFinalResponseReceived(RecognitionResult recognitionResult) {
        // Only a response that arrives while listening counts. Other responses, such as those from
        // the session initialize starts, are dropped.
        boolean isFinalDictation = listening;
        if (isFinalDictation) {
            // stopListening(false) clears the flag and ends the mic without its own beep, so
            // exactly one stop beep plays on the next line.
            stopListening(false);
            beeper.playStopBeep();
            if (listener != null) {
                if (recognitionResult.RecognitionStatus == RecognitionStatus.RecognitionSuccess) {
                    listener.onSuccess();
                } else {
                    listener.onStatus(recognitionResult.RecognitionStatus);
                }
            }
        }
    }

    @Override
    public void onIntentReceived(String json) {
        //not doing anything with intent
    }

    @Override
    public void onPartialResponseReceived(String partial) {
        // Partial text is forwarded only during a session begun by start.
        if (listener != null && listening) {
            listener.onPartial(partial);
        }
    }
}
