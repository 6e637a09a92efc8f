/*
 * Lazily created singleton that gives access to the app's string resources. init(context) must run
 * before getString or getStringByName, because both use the Resources and Context that it stores.
 * init also loads the app's R class by reflection and maps each nested class by its simple name.
 * getStringByName resolves a name at runtime and falls back to the "unknown_error" string.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

public class ResourceLookup {
    private static ResourceLookup instance;
    private Resources resources;
    private HashMap<String, Class> resourceClasses;
    private Context context;

    private ResourceLookup() {
    }

    /**
     * Returns the same instance on every call and creates it on the first call. The instance has
     * no Resources until init is called.
     */
    public static ResourceLookup getInstance() {
        if (instance == null) {
            instance = new ResourceLookup();

        }
        return instance;
    }

    /**
     * Formats args into the format specifiers of the string resource id.
     */
    public String getString(int id, Object... args) {
        return resources.getString(id, args);
    }

    /**
     * Android's getIdentifier returns 0 for an unknown name, and getString(0) throws
     * NotFoundException, which leads to the fallback. For example, a code with no matching string
     * entry returns the text of unknown_error.
     */
    public String getStringByName(String code) {
        try {
            int id = resources.getIdentifier(code, "string", context.getPackageName());
            return resources.getString(id);
        } catch (Resources.NotFoundException e) {
            return getStringByName("unknown_error");
        }
    }

    private Class rClass;

    public void init(Context context) {
        this.context = context;
        resources = context.getResources();
        try {
            // If this lookup throws, the stack trace is printed and rClass stays null, so the map
            // below is never built.
            rClass = Class.forName(context.getPackageName() + ".R");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rClass != null) {
            Class[] classes = rClass.getDeclaredClasses();
            resourceClasses = new HashMap<String, Class>();
            for (Class r : classes) {
                // Nested class names look like "pkg.R$string". Splitting on the escaped "$" (a
                // bare "$" is a regex end anchor) gives ["pkg.R", "string"], so the key is
                // "string".
                resourceClasses.put(r.getName().split("\\$")[1], r);
            }

        }

    }
}
