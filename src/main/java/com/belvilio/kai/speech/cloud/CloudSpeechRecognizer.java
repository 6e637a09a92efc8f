/*
 * Wraps the platform speech recognizer behind MediaPlayback. start builds a free-form en-US
 * request with partial results, beeps and marks voice input active, and the recognizer's callbacks
 * then become SpeechListener calls. Two flags decide which callbacks still count: listening covers
 * an open session, and awaitingResult a session stopped with notify whose final text is still
 * expected. SpeechService.voiceInputActive tracks listening for the rest of the process.
 */
package com.belvilio.kai.speech.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import java.util.List;

import app.speech2.MediaPlayback;
import app.speech2.SpeechListener;
import app.speech2.SpeechService2;

/**
 * The "google" recognizer of SpeechRecognizerFactory: the device's cloud speech service
 * (android.speech.SpeechRecognizer). Partial text goes to onPartial and the final text to onResult;
 * initialize must run before any other method. Callers may be on any thread: the device recognizer is
 * only touched on the main thread, in call order.
 */
public class CloudSpeechRecognizer implements MediaPlayback, RecognitionListener {
    /**
     * Off the main thread this is created in a posted runnable, so it may still be null just after
     * initialize returns; later work posted to the same handler runs after it.
     */
    private SpeechRecognizer recognizer;
    private SpeechService2 beeper;
    private SpeechListener listener;
    private boolean listening = false;
    /**
     * Set only by a notifying stop of an open session, and cleared by the next onResults or
     * onError.
     */
    private boolean awaitingResult = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(Activity activity, SpeechListener listener) {
        this.listener = listener;
        beeper = SpeechService2.create();
        beeper.init(activity);
        onMain(() -> {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        });
    }

    @Override
    public void start() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        beeper.playStartBeep();
        listening = true;
        SpeechService.voiceInputActive = true;
        // The listener is told onStart right after this, possibly before the recognizer has
        // actually begun.
        onMain(() -> recognizer.startListening(intent));
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void stop() {
        stopListening(true);
    }

    /**
     * With notify true the take ends and its text still comes to onResult; with notify false it is
     * dropped, and the stop beep and onStopped are skipped.
     */
    @Override
    public void stopListening(boolean notify) {
        // For example, stop() during a session sets this true so the final text is still
        // delivered; stopListening(false), or a stop with no session open, sets it false.
        awaitingResult = notify && listening;
        // Clearing listening first means partials that arrive during the stop are no longer
        // forwarded.
        endSession();
        if (notify) {
            onMain(() -> recognizer.stopListening());
        } else {
            onMain(() -> recognizer.cancel());
        }
        if (listener != null && notify) {
            beeper.playStopBeep();
            listener.onStopped();
        }
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void destroy() {
        endSession();
        onMain(() -> recognizer.destroy());
        beeper.release();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    /**
     * Main-thread callers run the work at once and other threads queue it; the handler runs posted
     * work in order, so create, start, stop and destroy reach the recognizer in call order.
     */
    private void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            mainHandler.post(work);
        }
    }

    private void endSession() {
        listening = false;
        SpeechService.voiceInputActive = false;
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partials are forwarded only while a session started by start() is open.
        String text = firstResult(partialResults);
        if (listener != null && listening && text != null) {
            listener.onPartial(text);
        }
    }

    /**
     * The best match ends the session; an empty match list is reported as a recognition error.
     */
    @Override
    public void onResults(Bundle results) {
        // After stopListening(false) both flags are false, so a late result from the cancelled
        // take is discarded.
        if (!listening && !awaitingResult) {
            return;
        }
        // No beep when the session was already closed by stop(), because stopListening(true) has
        // already played it.
        if (listening) {
            beeper.playStopBeep();
        }
        awaitingResult = false;
        endSession();
        String text = firstResult(results);
        if (listener != null) {
            if (text != null) {
                listener.onResult(text);
            } else {
                listener.onStatus(RecognitionStatus.RecognitionError);
            }
        }
    }

    /**
     * A speech timeout cancels the session; any other error is a recognition error.
     */
    @Override
    public void onError(int error) {
        // After a stop by the user only a result is still awaited; errors then are not reported.
        awaitingResult = false;
        // Errors that arrive after the session has ended, whether by stop, cancel or result, are
        // swallowed without a beep.
        if (!listening) {
            return;
        }
        endSession();
        beeper.playStopBeep();
        if (listener != null) {
            if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                listener.onCancel();
            } else {
                listener.onStatus(RecognitionStatus.RecognitionError);
            }
        }
    }

    private String firstResult(Bundle bundle) {
        // The platform puts candidates in RESULTS_RECOGNITION with the best match first; a null
        // bundle or empty list yields null.
        List<String> texts = bundle == null ? null : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
