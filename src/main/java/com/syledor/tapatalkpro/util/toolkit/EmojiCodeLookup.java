package com.syledor.tapatalkpro.util.toolkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The emoji characters for the "[emojiN]" codes that BbcodeSmileyConverter writes for forum smileys
 * and BBCode blocks. Each code's character follows the smileys and tags that the converter maps to it.
 */
public class EmojiCodeLookup {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> characters = new HashMap<>();

    static {
        String[] table = {
                "1", "😆", "2", "😀", "3", "😃", "4", "😊", "5", "☺", "6", "😉", "7", "😍", "8", "😘",
                "10", "😗", "11", "😙", "14", "😛", "15", "😳", "16", "😁", "19", "😒", "20", "😞",
                "21", "😖", "22", "😢", "23", "😂", "33", "😮", "34", "😠", "35", "😡", "36", "😑",
                "37", "😵", "38", "🤣", "40", "🤢", "41", "😎", "42", "😪", "47", "😧", "48", "😈",
                "49", "👿", "50", "😲", "51", "😄", "52", "😐", "53", "😕", "55", "🤐", "56", "😇",
                "57", "🙄", "58", "😶", "67", "🤓", "71", "👓", "78", "😏", "89", "👽", "90", "💩",
                "99", "😴", "106", "👍", "107", "👎", "122", "😭", "144", "🙇", "173", "❤", "185", "🥷",
                "317", "👹", "328", "📷", "342", "🎬", "362", "💡", "391", "📧", "406", "🔒", "477", "☕",
                "481", "🍺", "519", "🍎", "561", "🌃", "625", "🗺", "655", "💻", "666", "➡", "779", "❗",
                "780", "❓", "782", "🤔", "812", "♠", "813", "♥", "814", "♣", "815", "♦", "821", "🔗",
                "848", "😟", "851", "🧐"};
        for (int i = 0; i < table.length; i += 2) {
            codes.put("[emoji" + table[i] + "]", table[i + 1]);
            characters.put(table[i + 1], "[emoji" + table[i] + "]");
        }
    }

    /**
     * The character for a code such as "[emoji106]" or "[EMOJI106]", or null for a code with no
     * mapping.
     */
    public static String getEmojiCode(String code) {
        return code == null ? null : codes.get(code.toLowerCase(Locale.US));
    }

    /**
     * Whether the text is exactly one emoji character that has a code.
     */
    public static boolean isEmojiCharacter(String text) {
        return text != null && characters.containsKey(text);
    }

    /**
     * The code such as "[emoji106]" for an emoji character; text with no code comes back as given.
     */
    public static String toEmojiCode(String text) {
        String code = text == null ? null : characters.get(text);
        return code == null ? text : code;
    }
}
