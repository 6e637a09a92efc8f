/*
 * String constants naming content sources, with static predicates that test a source string
 * against them. Every predicate except isGame compares the whole string case-insensitively through
 * the constant, so null yields false. isGame first checks for null and then looks for "kaigames"
 * as a case-sensitive substring.
 */
package com.belvilio.kai.corella.models.contents;

public class ContentSource {
    public static final String SPOKEN_RESULT = "spoken_result";
    public static final String WOLFRAM ="wolfram";
    public static final String YOUTUBE = "youtube";
    public static final String CONVO = "convo-km";
    public static final String WIKI = "wiki";
    public static final String MINIGAME = "minigame";
    public static final String GAME = "kaigames";

    public static boolean isConvo(String source) {
        return CONVO.equalsIgnoreCase(source);
    }

    public static boolean isGame(String source) {
        // For example "kaigames" and "web-kaigames-2" match, while "KaiGames" and null do not.
        return source != null && source.contains(GAME);
    }

    public static boolean isMiniGame(String source) {
        return MINIGAME.equalsIgnoreCase(source);
    }

    public static boolean isSpokenResult(String source) {
        return SPOKEN_RESULT.equalsIgnoreCase(source);
    }

    public static boolean isWiki(String source) {
        return WIKI.equalsIgnoreCase(source);
    }
    public static boolean isWolform(String source) {
        return WOLFRAM.equalsIgnoreCase(source);
    }
    public static boolean isYoutube(String source) {
        return YOUTUBE.equalsIgnoreCase(source);
    }
}
