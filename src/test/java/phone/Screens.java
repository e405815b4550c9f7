/*
 * Helpers that tap views through Phone commands and pull a view's text, or its enabled state, out
 * of the printed screen by its id.
 */
package phone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the phone's printed screens in tests. */
public final class Screens {
    /** Taps each view named, in order, and returns the last screen. */
    public static String tap(Phone phone, String... names) {
        // With no names, nothing is tapped and null is returned.
        String screen = null;
        for (String name : names) {
            screen = phone.command("tap " + name);
        }
        return screen;
    }

    /** The text of the view with this id on the screen, or null when it shows none. */
    public static String text(String screen, String id) {
        // Matches text in quotes or brackets followed by a space and "#id". For example, [爸爸]
        // #btn1 gives 爸爸, and quoted text may span lines. The word boundary keeps #btn1 from
        // matching #btn11.
        Matcher m = Pattern.compile("[\"\\[]([^\"\\]]*)[\"\\]] #" + id + "\\b").matcher(screen);
        return m.find() ? m.group(1) : null;
    }

    /** Whether the view with this id is shown and enabled. */
    public static boolean enabled(String screen, String id) {
        // Takes the rest of the view's line. A view is off when that line ends with "(off)", and a
        // view that is not shown at all counts as not enabled.
        Matcher m = Pattern.compile("#" + id + "\\b[^\\n]*").matcher(screen);
        return m.find() && !m.group().endsWith("(off)");
    }
}
