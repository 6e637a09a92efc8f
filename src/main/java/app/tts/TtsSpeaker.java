/*
 * Wraps one Android TextToSpeech engine shared through a lazily created instance. init must run
 * before speaking, since it creates the engine, and language and rate are set later in the
 * engine's init callback. Long text is queued sentence by sentence, and lastUtteranceId holds the
 * id of the final piece so completion handling reacts only to it. speak installs its own progress
 * listener that posts VisibilityState false on start and, at the end, true, resuming game music
 * and clearing keep-screen-on, while speakWithListener uses the caller's listener.
 */
package app.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;

import app.events.VisibilityState;
import app.log.Logger;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TtsSpeaker {

    private static TtsSpeaker instance;
    private TextToSpeech tts;
    Logger log = Logger.forClass(TtsSpeaker.class);

    HashMap<String, String> utteranceParams = null;
    Bundle speechParams = null;

    List<String> pendingUtterances = null;
    private String lastUtteranceId = "";

    private TtsSpeaker() {
        utteranceParams = new HashMap<String, String>();
        speechParams = new Bundle();
    }

    /**
     * Music and keep-screen-on are restored only when the engine reports it is not speaking at
     * that moment.
     */
    private void resumeGameAudio() {
        if (!tts.isSpeaking()) {
            MusicPlayer.getInstance().play();
            GameConvoScreen.getInstance().clearKeepScreenOn();
        }
    }

    public static TtsSpeaker getInstance() {
        if (instance == null) {
            instance = new TtsSpeaker();
        }

        return instance;
    }

    /**
     * Each sentence from the US sentence iterator is queued with QUEUE_ADD, its id being the
     * sentence hash followed by its end index, so "Hi. Bye." queues "Hi. " ending at 4 and "Bye."
     * ending at 8. lastUtteranceId is overwritten each pass and ends on the last sentence; empty
     * text queues nothing and leaves it unchanged.
     */
    private void speakInChunks(String text) {
        final BreakIterator bi = BreakIterator.getSentenceInstance(Locale.US);
        bi.setText(text);
        int firstIndex = bi.first();
        int lastIndex = bi.next();

        for (; lastIndex != BreakIterator.DONE; firstIndex = lastIndex, lastIndex = bi.next()) {
            final String sentence = text.substring(firstIndex, lastIndex);
            if (tts != null) {
                lastUtteranceId = String.valueOf(sentence.hashCode()) + lastIndex;
                tts.speak(sentence, TextToSpeech.QUEUE_ADD, null, String.valueOf(sentence.hashCode()) + lastIndex);
            }
        }
    }

    public void init(Context context) {
        pendingUtterances = new ArrayList<String>();
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                try {
                    tts.setLanguage(Locale.US);
                    tts.setSpeechRate(1f);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isLastUtterance(String id) {
        return lastUtteranceId.equals(id);
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    public void shutdown() {
        if (tts != null) {
            // Don't forget to shutdown tts!
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
        }
    }

    @Deprecated
    public void speak(String text) {
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                BusProvider.getInstance().postToUIThread(new VisibilityState(false));
            }

            @Override
            public void onError(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (!isLastUtterance(utteranceId)) {
                    return;
                }
                log.debug("LC AWARE", "done speaking");
                BusProvider.getInstance().postToUIThread(new VisibilityState(true));
                resumeGameAudio();
                // The listener clears itself after the last finished utterance, so later speech
                // reports to no one.
                tts.setOnUtteranceProgressListener(null);
            }
        });
        // Text at or above the engine's input limit is chunked and appended to the queue; shorter
        // text flushes any queued speech and uses itself as the utterance id.
        if (text.length() >= TextToSpeech.getMaxSpeechInputLength()) {
            speakInChunks(text);
        } else {
            speechParams.putString("utteranceId", text);
            utteranceParams.put("utteranceId", text);
            lastUtteranceId = text;

            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams, text);
            }
        }
    }

    /**
     * Always chunked and appended, even for short text, and does nothing before init.
     */
    public void speakWithListener(String text, UtteranceProgressListener listener) {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(listener);
            speakInChunks(text);
        }
    }
}
