/*
 * Stand-in for the host platform's resource manager: there are no translations, so the default
 * text is the text. With arguments, {0} placeholders are filled by MessageFormat and % placeholders
 * by String.format.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0}")) {
            return MessageFormat.format(text, args);
        }
        return String.format(text, args);
    }
}
