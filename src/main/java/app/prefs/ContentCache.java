/*
 * Holds a process-wide ready flag in static state that callers set and query. The content and
 * page-marking methods have empty bodies and change nothing.
 */
package app.prefs;

import android.util.Pair;

import com.belvilio.kai.corella.models.contents.Content;

import java.util.HashMap;

public class ContentCache {

	private static HashMap<Long, Pair<Integer, Integer>> pairCache;

	static {
		pairCache = new HashMap<Long, Pair<Integer, Integer>>();
	}

	private static boolean ready = false;

	public static void cacheContent(Content content) {

	}

	public static boolean isReady() {
		return ready;
	}

	public static void markPage(int offset) {

	}

	public static void setReady(boolean ready) {
		ContentCache.ready = ready;
	}

}
