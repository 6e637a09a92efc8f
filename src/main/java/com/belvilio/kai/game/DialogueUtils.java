/*
 * Keeps a shared map from group key to Dialogue arrays, supplied through setDialogues, and picks
 * the audio of a random entry from one group. It also maps emotion names to code strings. All
 * state is static, so every picker returns null until setDialogues has run.
 */
package com.belvilio.kai.game;

import app.prefs.AppPreferences;
import com.belvilio.kai.corella.models.dialogues.Dialogue;

import java.util.HashMap;
import java.util.Random;

/**
 * Dialogues grouped by key, and emotion codes
 */
public class DialogueUtils {

    private static HashMap<String, Dialogue[]> dialoguesByEmotion;

    private static HashMap<String, String> emotionCodes = new HashMap<String, String>();

    static {
        emotionCodes.put("deter", "3");
        emotionCodes.put("dumb", "4");
        emotionCodes.put("happy", "0");
        emotionCodes.put("hope", "1");
        emotionCodes.put("inten", "2");
        emotionCodes.put("sad", "5");
    }

    /**
     * Gets a dialogue from group - randomly
     */
    public static String pickRandomAudio(String emotion) {
        String retAudio = null;
        // A missing map, a missing key or a null array each give null instead of a pick.
        if (null != dialoguesByEmotion && dialoguesByEmotion.containsKey(emotion)) {
            Dialogue[] dialogues = dialoguesByEmotion.get(emotion);
            if (null != dialogues) {
                int index = new Random().nextInt(dialogues.length);
                retAudio = dialogues[index].getAudio();
            }
        }
        return retAudio;
    }

    public static String getEmotionCode(String emotion) {
        String ret = null;
        // A name that is not in the table gives null.
        if (emotionCodes.containsKey(emotion)) {
            ret = emotionCodes.get(emotion);
        }
        return ret;
    }

    /**
     * Select confirmation audio to match age
     */
    public static String getNotFoundConfirmAudio() {
        String ret = null;
        // An age range value of 2 picks the 6-8 group, and any other value picks the 4-6 group.
        if (AppPreferences.getInstance().getAgeRange().longValue() == 2L) {
            ret = pickRandomAudio("NOTFOUND_CONFIRM_6-8");
        } else {
            ret = pickRandomAudio("NOTFOUND_CONFIRM_4-6");
        }
        return ret;
    }

    /**
     * Replaces the dialogues used by this class
     */
    public static void setDialogues(HashMap<String, Dialogue[]> dialogues) {
        // Stores the caller's map itself, so later changes the caller makes to that map are seen
        // here.
        dialoguesByEmotion = dialogues;
    }
}
