/*
 * Connects a mic button and an optional text view to a speech recognizer from
 * SpeechRecognizerFactory. It turns the recognizer's events into text updates, host callbacks,
 * activity animations and usage logs. A click toggles listening: when idle, it checks RECORD_AUDIO
 * permission and starts recording; when recording, trySendText stops it and reports the result.
 * Recognizer events arrive through SpeechListener, and text changes and callbacks are posted to a
 * Handler. Hosts forward pause, resume and release, and send permission results for code 2349 to
 * handlePermissionResult.
 */
package app.resources;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.utils.UiHelper;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import app.ui.ToastHelper;
import app.util.AppServices;

import app.speech2.MediaPlayback;
import app.speech2.SpeechListener;
import app.speech2.SpeechRecognizerFactory;

public class SpeechRecognitionController implements View.OnClickListener, SpeechListener {

    /**
     * Created with the "google" backend and initialized with this object as its listener, so all
     * recognizer events arrive here.
     */
    private MediaPlayback recognizer;
    private Fragment fragment;
    /**
     * Cast from the fragment's activity, so construction throws ClassCastException unless the host
     * is a DashboardActivity.
     */
    private final DashboardActivity activity;
    private final View micButton;
    private final TextView textView;
    private final View hintView;
    private final RecognitionCallback callback;
    private boolean enabled = true;
    /**
     * Kept so that pause can dismiss the rationale dialog if it is still showing.
     */
    private AlertDialog rationaleDialog;
    /**
     * Bound to the looper of the thread that builds the controller. Text changes, callbacks and
     * the delayed clear are posted here.
     */
    private Handler handler = new Handler();
    /**
     * Controls only the speech-to-text log in onResult. The callback receives the result either
     * way.
     */
    private boolean sendOnResult = true;
    /**
     * Id of the latest "no speech" audio load. onStart cancels it, so an old reply does not play
     * over a new recording.
     */
    private String pendingRequestId;
    private AppServices diManager;

    /**
     * Registers this object as the mic button's click listener and as the recognizer's listener;
     * enabled keeps its default of true.
     */
    public SpeechRecognitionController(Fragment fragment, View micButton, View hintView, TextView textView, RecognitionCallback callback) {
        this.fragment = fragment;
        this.activity = (DashboardActivity) fragment.getActivity();
        this.micButton = micButton;
        this.textView = textView;

        if (micButton != null) {
            micButton.setOnClickListener(this);
        }
        this.hintView = hintView;
        this.callback = callback;
        recognizer = SpeechRecognizerFactory.create("google");
        recognizer.initialize(activity, this);
        diManager = CrazyTalkerApplication.getDIManager(activity);


    }

    /**
     * Blanks the text view 200 ms later. In onResult this runs after the result is posted, so the
     * recognized text shows briefly and is then cleared.
     */
    private void clearTextDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    textView.setText("");
                }
            }
        }, 200);
    }

    /**
     * Same setup as the other constructor, but also takes the enabled value.
     */
    public SpeechRecognitionController(Fragment fragment, View micButton, View hintView, TextView textView, RecognitionCallback callback, boolean enabled) {
        this.fragment = fragment;
        this.activity = (DashboardActivity) fragment.getActivity();
        this.micButton = micButton;
        this.textView = textView;
        if (micButton != null) {
            micButton.setOnClickListener(this);
        }
        this.hintView = hintView;
        this.enabled = enabled;
        this.callback = callback;
        recognizer = SpeechRecognizerFactory.create("google");
        recognizer.initialize(activity, this);
        diManager = CrazyTalkerApplication.getDIManager(activity);


    }

    /**
     * Returns true only if mic permission is already granted. Otherwise it starts the request, and
     * startListening resumes from handlePermissionResult.
     */
    private boolean checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Android returns true here after the user has denied the permission once. A dialog
            // then explains the need, and the request is sent only when the user taps OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {


                rationaleDialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.permission_rationale)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (fragment == null) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            2349);
                                } else {
                                    // When a fragment is present it makes the request, so the host
                                    // must route results for code 2349 to
                                    // handlePermissionResult.
                                    fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2349);
                                }
                            }
                        })
                        .create();

                rationaleDialog.show();


            } else {

                if (fragment == null) {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            2349);
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2349);
                }
            }
            return false;
        } else {
            // Permission has already been granted
            return true;
        }
    }


    /**
     * Stops any live recording first, then destroys the recognizer.
     */
    public void release() {
        if (recognizer.isListening()) {
            recognizer.stop();
        }

        recognizer.destroy();
    }

    /**
     * Debounces the mic button before toggling, so a quick double tap does not start and then stop
     * a recording at once.
     */
    @Override
    public void onClick(View v) {
        if (micButton != null) {
            UiHelper.debounceClick(micButton, handler);
        }
        toggleListening();
    }

    /**
     * Also checks for null, so this can be called safely before the recognizer exists.
     */
    public boolean isListening() {

        return recognizer != null && recognizer.isListening();
    }

    /**
     * Unlike toggleListening, this never stops a recording. handlePermissionResult uses it to
     * begin recording once access is granted.
     */
    public void startListening() {
        if (!recognizer.isListening()) // start only when not already recording
        {

            if (!checkRecordPermission()) {
                return;
            }

            recognizer.start();


        }
    }

    /**
     * Only request code 2349 is handled. A cancelled request has empty result arrays and is
     * treated as a denial, which shows the toast.
     */
    public void handlePermissionResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2349: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startListening();

                } else {

                    ToastHelper.showShortToast(activity, activity.getString(R.string.permission_already_denied));
                }
                break;
            }
        }
    }

    /**
     * If a recording is running, it is ended through trySendText, which reports the result.
     */
    public void toggleListening() {
        if (!recognizer.isListening()) // start only when not already recording
        {
            if (!checkRecordPermission()) {
                return;
            }


            recognizer.start();

        } else {

            trySendText();
        }
    }

    /**
     * Stops recording and pauses the recognizer. It also dismisses the rationale dialog so it is
     * not left showing over a paused screen.
     */
    public void pause() {
        if (recognizer.isListening()) {
            recognizer.stop();
        }

        recognizer.pause();
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
    }

    public void resume() {
        recognizer.resume();
    }

    public void setSendOnResult(boolean sendOnResult) {
        this.sendOnResult = sendOnResult;
    }

    /**
     * Ends any live recording without reporting it and clears the shown text, so typed input or a
     * new take starts clean.
     */
    public void resetInput() {
        if (recognizer.isListening()) {
            recognizer.stopListening(false);
        }
        if (textView != null) {
            clearText();
        }
    }

    /**
     * Returns true when a recording was running and has now been stopped with stopListening(true),
     * which reports the outcome. Returns false when nothing was recording. If the text view is
     * still empty at that point, the "no speech" reply is queued before stopping.
     */
    public boolean trySendText() {

        if (isListening()) {
            if (recognizer.isListening()) {


                if (textView != null && TextUtils.isEmpty(textView.getText())) {
                    requestNoSpeech();
                }
                recognizer.stopListening(true);
            }
            return true;
        }

        return false;
    }

    /**
     * Any status delivered here is treated as a failure. It queues the "no speech" reply, posts an
     * error toast and onRecognitionFailed, stops the listening animation, and logs the end of the
     * recording.
     */
    @Override
    public void onStatus(RecognitionStatus error) {



        requestNoSpeech();

        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShortToast(activity, activity.getString(R.string.speech_recognition_error));
                if (callback != null) {
                    callback.onRecognitionFailed(error);
                }
            }
        });

        if (activity != null) {
            activity.stopFrogListening();
        }

        // The boolean passed to startLogRecording is true only in onStart, so false marks the end
        // of a recording.
        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
    }

    /**
     * The callback is told that recognition finished once recording stops.
     */
    @Override
    public void onStopped() {

        // Stops the listening animation, clears the text after 200 ms and logs the end of the
        // recording. The finished callback is posted to the handler's thread.
        if (activity != null) {
            activity.stopFrogListening();
        }

        clearTextDelayed();


        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);

        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    callback.onRecognitionFinished();
                }
            });
        }
    }

    /**
     * Shows the raw result, then clears it after 200 ms. For example, "  hello " is shown as is,
     * while the callback receives "hello", trimmed. The speech-to-text log is written only when
     * sendOnResult is true; the end of the recording is always logged.
     */
    @Override
    public void onResult(final String result) {

        if (textView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(result);

                }
            });
        }

        if (activity != null) {
            activity.stopFrogListening();
        }

        clearTextDelayed();

        if (sendOnResult) {
            KaiUserStatIntentService.startLogSpeechToText(activity, System.currentTimeMillis(), result, false);
        }

        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {


                    callback.onRecognized(result.trim());
                }
            });
        }


        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
    }


    /**
     * With a callback that reports a pending result, the error toast is skipped. Without a
     * callback, the toast always shows. The end of the recording is logged and the listening
     * animation stops in every case.
     */
    @Override
    public void onCancel() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {

                    if (!callback.hasPendingResult()) {
                        ToastHelper.showShortToast(activity, activity.getString(R.string.speech_recognition_error));
                    }
                } else {
                    ToastHelper.showShortToast(activity, activity.getString(R.string.speech_recognition_error));
                }
            }
        });

        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
        if (activity != null) {
            activity.stopFrogListening();
        }
    }

    /**
     * Success needs no action here; results arrive through onResult.
     */
    @Override
    public void onSuccess() {
    }

    /**
     * A new recording cancels any pending "no speech" audio, clears the shown text on the UI
     * thread, replaces the talking animation with the listening one, and logs the start of the
     * recording (true).
     */
    @Override
    public void onStart() {

        diManager.getAssetLoader().cancelLoad(pendingRequestId);
        if (textView != null) {
            activity.runOnUiThread(this::clearText);
        }

        if (activity != null) {
            activity.stopFrogTalking();
            activity.startFrogListening();
        }
        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), true);
    }

    /**
     * Callers must check that textView is not null first.
     */
    private void clearText() {
        textView.setText("");
    }

    // Plays the "no speech" reply and speaks it once the audio is ready.
    private void requestNoSpeech() {
        // The request id is stored so onStart can cancel it. The reply is spoken only
        // after the audio asset is ready.
        String filepath = DialogueUtils.pickRandomAudio("NOSPEECH");


        // The returned id is kept in pendingRequestId. A missing asset shows an unknown_error
        // toast instead of speaking.
        pendingRequestId = diManager.getAssetLoader().loadAudioAsync(filepath, "happy", new GameAssetManager.LoadCallback() {
            @Override
            public void onAssetMissing(String requestId, String filePath) {
                ToastHelper.showShortToast(activity, activity.getString(R.string.unknown_error));
            }

            @Override
            public void onAssetReady(String requestId) {
                activity.onTextToSpeech("I didn't quite get that. If you want to say something, please try again.");
            }
        });
    }

    /**
     * Partial text only grows. Comparing trimmed lengths, with "hel" on screen a partial "hello"
     * (5 > 3) replaces it, while a later partial "he" is ignored.
     */
    @Override
    public void onPartial(final String text) {

        if (textView != null) {
            String oldValue = textView.getText().toString().trim();
            // Only show the partial text when it is longer than what is already shown.
            if (text.trim().length() > oldValue.length())
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(text);
                    }
                });
            }

        }
    }

    /**
     * Host hooks, each run on the handler's thread. onRecognized receives the trimmed text.
     * onRecognitionFailed receives the recognizer status. hasPendingResult is checked on cancel to
     * suppress the error toast. onRecognitionFinished runs after recording stops.
     */
    public interface RecognitionCallback {
        void onRecognized(String result);

        void onRecognitionFailed(RecognitionStatus error);

        boolean hasPendingResult();

        void onRecognitionFinished();
    }
}
