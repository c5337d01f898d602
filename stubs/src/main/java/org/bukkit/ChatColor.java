// Stand-in for the Bukkit API, written from the calls that Mails makes; not the real Bukkit.
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {
    }

    /** The given char followed by a colour or format code becomes '§' and that code in lower case. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        Matcher codes = Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])")
                .matcher(textToTranslate);
        return codes.replaceAll(code -> "\u00a7" + code.group(1).toLowerCase());
    }
}
