package com.belvilio.kai.speech.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * initialize must run before any other method.
 */
public class CloudSpeechRecognizer implements MediaPlayback, RecognitionListener {
    private SpeechRecognizer recognizer;
    private SpeechService2 beeper;
    private SpeechListener listener;
    private boolean listening = false;

    @Override
    public void initialize(Activity activity, SpeechListener listener) {
        this.listener = listener;
        beeper = SpeechService2.create();
        beeper.init(activity);
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(this);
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
        recognizer.startListening(intent);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void stop() {
        stopListening(true);
    }

    /**
     * With notify false the stop beep and onStopped are skipped.
     */
    @Override
    public void stopListening(boolean notify) {
        endSession();
        recognizer.stopListening();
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
        recognizer.destroy();
        beeper.release();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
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
        if (!listening) {
            return;
        }
        endSession();
        beeper.playStopBeep();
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
