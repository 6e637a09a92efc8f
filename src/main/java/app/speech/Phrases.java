/*
 * Holds the fixed prompt texts that SpeechRepository prefetches as audio. Each is lowercased once
 * when the class loads, so the hash built from it matches the one fetchSpeech builds from the same
 * words after lowercasing them.
 */
package app.speech;

public class Phrases {


    public static final String PARENTS_ONLY_NOTICE = "This is for parents only".toLowerCase();
    public static final String REMOVED_BAD_ITEMS = "I tried to remove items with bad ratings and adult content. You can review these here.".toLowerCase();
    /**
     * The curly apostrophe is outside US-ASCII, so md5Hex hashes it as '?'.
     */
    public static final String NOT_FOUND = "Sorry, but I couldn’t find anything. Can you try something different please?".toLowerCase();
    public static final String SOME_REMOVED = "I removed some items that may not be suitable for you.".toLowerCase();
    public static final String TYPE_PROMPT = "Type anything and I will try to find it.".toLowerCase();
    public static final String WELCOME = "Welcome to the wizard's library".toLowerCase();
    public static final String ERROR = "Oops! Something went wrong.".toLowerCase();
    public static final String NOT_UNDERSTOOD = "I didn't quite get that. If you wanted to say something, please try again.".toLowerCase();


}
