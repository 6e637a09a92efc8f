/*
 * Holds a tag taken from the given class's simple name; instances come only from forClass, since
 * the constructor is private.
 */
package app.log;

public class Logger {
    private String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forClass(Class clz) {
        return new Logger(clz.getSimpleName());
    }

    public void info(String msg) {
    }

    public void debug(String tag, String msg) {
    }
}
