/*
 * Rewrites forum post text for display by swapping BBCode media and block tags, forum-specific
 * text smileys and "[emojiN]" codes for values returned by EmojiCodeLookup; one method works the
 * other way and turns emoji characters back into codes. Almost every rule is a call to
 * replaceRegex, which compiles the pattern case-insensitively and swallows any regex failure, so a
 * broken rule leaves the text as it was. The public entry points chain the same steps in different
 * orders: convertForStatus runs block tags, then forum smileys, then codes; convertForTopic runs
 * smileys, then codes, then block tags; convertSmileysForStatus and convert leave block tags
 * alone. The smiley set is chosen by a prefix of the forum version string. The only field is a
 * compiled pattern, so calls share no changing state.
 */
package com.syledor.tapatalkpro.util.toolkit;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BbcodeSmileyConverter {

    /**
     * Matches a code such as "[emoji4]" or "[EMOJI1234]": the literal "[emoji", one to four
     * digits, then "]", in any letter case. "[emoji12345]" has five digits and "[emoji]" has none,
     * so neither is matched. The digit group is captured, but replaceEmojiCodes only reads the
     * whole match.
     */
    private static final Pattern emojiTagPattern = Pattern.compile("\\[emoji(\\d{1,4})]", Pattern.CASE_INSENSITIVE);

    /**
     * Collapses whole image, link and attachment BBCode pairs, tags and content together, into one
     * lookup result per pair. Each rule runs on the output of the one before it. Images come
     * first, so an image inside a link has already become its marker by the time the link rules
     * run.
     */
    public static String replaceMediaTags(String input) {
        try {
            // The lazy ".*?" stops at the first closing tag, so "[img]a[/img] x [img]b[/img]"
            // yields two markers with " x " kept between them, not one match spanning both.
            // Without DOTALL, "." does not match a line break, so a pair whose content spans lines
            // is left as it is.
            input = replaceRegex(input, "\\[img\\].*?\\[\\/img\\]", EmojiCodeLookup.getEmojiCode("[emoji328]"));
            // "=?.*?" lets the opening tag carry extra text, as in "[img=300]u[/img]" or "[IMG
            // width=2]u[/IMG]". Because the optional part may be empty, a bare "[img]" also fits
            // this pattern.
            input = replaceRegex(input, "\\[img=?.*?\\].*?\\[\\/img\\]", EmojiCodeLookup.getEmojiCode("[emoji328]"));
            input = replaceRegex(input, "\\[url=.*?\\]\\[img=?.*?\\].*?\\[\\/img\\]\\[\\/url\\]", EmojiCodeLookup.getEmojiCode("[emoji328]"));

            // The plain "[url]...[/url]" pair is handled first. The next pattern's "\\[url.*?\\]"
            // accepts "[url]" as well as forms with parameters such as "[url=x]", and each of them
            // ends at the first "[/url]".
            input = replaceRegex(input, "\\[url\\].*?\\[\\/url\\]", EmojiCodeLookup.getEmojiCode("[emoji821]"));
            input = replaceRegex(input, "\\[url.*?\\].*?\\[\\/url\\]", EmojiCodeLookup.getEmojiCode("[emoji821]"));

            // Any opening tag that begins with "attach", such as "[attach]" or "[attach=5]",
            // together with everything up to the first exact "[/attach]", becomes the same lookup
            // result the link rules use.
            input = replaceRegex(input, "\\[attach.*?\\].*?\\[\\/attach\\]", EmojiCodeLookup.getEmojiCode("[emoji821]"));
        } catch (Exception e) {
            // replaceRegex catches its own exceptions, so this handler only sees failures thrown
            // by EmojiCodeLookup.getEmojiCode. It prints the trace, and the method returns the
            // text with whatever rules had already run.
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Turns "[emojiN]" codes into the value EmojiCodeLookup gives for them, and leaves codes the
     * lookup has no entry for as plain text. input must not be null, because matcher() is called
     * on it directly. convert, convertForStatus, convertForTopic and convertSmileysForStatus all
     * end up here.
     */
    public static String replaceEmojiCodes(String input) {
        Matcher matcher = emojiTagPattern.matcher(input);

        // The matcher was built on the original string, so it keeps scanning that text while input
        // is rebuilt. A code that repeats later is found again, but its copies were all replaced
        // on the first hit, so the second replacement finds nothing.
        while (matcher.find()) {
            try {
                String emojiCodeFound = matcher.group();

                // A null lookup result means the code has no entry, and it stays in the text
                // untouched.
                if (EmojiCodeLookup.getEmojiCode(emojiCodeFound) != null) {
                    // Pattern.quote makes the brackets literal, and replaceRegex matches
                    // case-insensitively. For "[emoji4] [EMOJI4]", the first find replaces both
                    // spellings with the lookup for "[emoji4]". If one code throws, the empty
                    // handler below drops the exception and the loop moves on to the next match.
                    input = replaceRegex(input, Pattern.quote(emojiCodeFound), EmojiCodeLookup.getEmojiCode(emojiCodeFound));
                }

            } catch (Exception e) {

            }
        }

        return input;
    }

    /**
     * Replaces bare opening tags of fixed BBCode blocks with a lookup result, or with a space for
     * QUOTE and URL. Each pattern needs the tag name followed at once by "]", so "[CODE]" and
     * "[code]" match, but "[QUOTE=name]" and closing tags such as "[/CODE]" do not. The content
     * between tags stays in place. Several names share one code; for example, CODE, PHP, HTML and
     * SQL all map to "[emoji655]".
     */
    private static String replaceBbcodeBlocks(String input) {
        input = replaceRegex(input, "\\[EMAIL\\]", EmojiCodeLookup.getEmojiCode("[emoji391]"));
        input = replaceRegex(input, "\\[V\\]", EmojiCodeLookup.getEmojiCode("[emoji342]"));
        input = replaceRegex(input, "\\[MEDIA\\]", EmojiCodeLookup.getEmojiCode("[emoji342]"));
        input = replaceRegex(input, "\\[IMG\\]", EmojiCodeLookup.getEmojiCode("[emoji328]"));
        input = replaceRegex(input, "\\[ATTACH\\]", EmojiCodeLookup.getEmojiCode("[emoji821]"));
        input = replaceRegex(input, "\\[MAP\\]", EmojiCodeLookup.getEmojiCode("[emoji625]"));
        input = replaceRegex(input, "\\[CODE\\]", EmojiCodeLookup.getEmojiCode("[emoji655]"));
        input = replaceRegex(input, "\\[PHP\\]", EmojiCodeLookup.getEmojiCode("[emoji655]"));
        input = replaceRegex(input, "\\[HTML\\]", EmojiCodeLookup.getEmojiCode("[emoji655]"));
        input = replaceRegex(input, "\\[SQL\\]", EmojiCodeLookup.getEmojiCode("[emoji655]"));
        input = replaceRegex(input, "\\[SPOILER\\]", EmojiCodeLookup.getEmojiCode("[emoji406]"));
        input = replaceRegex(input, "\\[HIDE\\]", EmojiCodeLookup.getEmojiCode("[emoji406]"));
        // QUOTE and URL become a single space instead of a marker, so the words on either side
        // stay apart.
        input = replaceRegex(input, "\\[QUOTE\\]", " ");
        input = replaceRegex(input, "\\[URL\\]", " ");
        return input;
    }

    /**
     * The status path runs block tags first, then the forum's smiley set, then any remaining
     * "[emojiN]" codes. A null forumStatus is allowed and only skips the smiley step. input must
     * not be null, because replaceEmojiCodes calls matcher() on it.
     */
    public static String convertForStatus(String input, ForumStatus forumStatus) {
        input = replaceBbcodeBlocks(input);

        // Both forumStatus and its tapatalkForum field must be non-null before the version string
        // from getVersion() is used to choose a smiley set.
        if (forumStatus != null && forumStatus.tapatalkForum != null) {
            input = replaceSmileysByForum(input, forumStatus.getVersion());
        }

        // Codes are resolved last, so "[emojiN]" text that was already in the post becomes its
        // lookup value after the block and smiley rules have run.
        input = replaceEmojiCodes(input);

        return input;
    }

    /**
     * Picks one smiley rule set by the prefix of forumVersion, runs it over the whole text, and
     * then runs a shared list of extra smileys. The else-if chain takes the first prefix that
     * fits, so a longer prefix must stay above any shorter prefix it begins with; this is why
     * "vb5", "vb4" and "vb3" come before "vb". Empty input, an empty version, "pb_group" and a
     * version that fits no prefix all return the text unchanged, because found stays false and the
     * shared list is skipped.
     */
    private static String replaceSmileysByForum(String input, String forumVersion) {
        if (StringUtils.notEmpty(input)) {
            boolean found = false;

            // "pb_group" starts with "pb" and would otherwise enter the "pb" branch. Excluding it
            // here means such text gets no smiley rules at all.
            if (StringUtils.notEmpty(forumVersion) && !"pb_group".equals(forumVersion)) {
                // Many patterns in this method wrap the smiley in guards:
                // "((?<=\\s)|(?<=^)|(?<=<br/>))" before and "((?=\\s)|(?=$)|(?=<br/>))" after. The
                // smiley is then replaced only when it stands alone, next to whitespace, the start
                // or end of the whole text, or a "<br/>" tag. In "ok :)<br/>", the ":)" is
                // replaced; in "nice:)" or "f(x:)", it is left alone. The guards are lookarounds,
                // so the space or "<br/>" itself is kept.
                if (forumVersion.startsWith("ip")) {
                    // IP Board
                    found = true;

                    // The HTML-escaped "&lt;_&lt;" is matched anywhere, while the raw "<_<" in the
                    // next rule is matched only when it stands alone. Both encodings of the same
                    // smiley end up as the same marker.
                    input = replaceRegex(input, "&lt;_&lt;", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    // Without the MULTILINE flag, "^" and "$" mark only the two ends of the whole
                    // text. A smiley at the start of a later line still qualifies, because a
                    // newline counts as "\\s".
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))<_<((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":mellow:", EmojiCodeLookup.getEmojiCode("[emoji52]"));
                    input = replaceRegex(input, ":huh:", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, ":wub:", EmojiCodeLookup.getEmojiCode("[emoji7]"));
                    input = replaceRegex(input, ":angry:", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ":unsure:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":wacko:", EmojiCodeLookup.getEmojiCode("[emoji37]"));
                    input = replaceRegex(input, ":blink:", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, ":ph34r:", EmojiCodeLookup.getEmojiCode("[emoji185]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    // "^_^" has no guard, so it is replaced even when it touches letters, as in
                    // "a^_^b".
                    input = replaceRegex(input, "\\^_\\^", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":lol:", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))B\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))-_-((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji42]"));

                } else if (forumVersion.startsWith("vb5")) {
                    // This branch is tested before the plain "vb" prefix. A version that starts
                    // with "vb5" would otherwise reach the generic "vb" rules, where ":)" maps to
                    // "[emoji3]" instead of "[emoji4]".
                    found = true;
                    // VB5
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":confused:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));

                } else if (forumVersion.startsWith("vb4")) {
                    // The vb4 and vb3 sets match rule for rule. They differ from vb5 only in the
                    // codes for ":D" ("[emoji3]" instead of "[emoji2]") and ":confused:"
                    // ("[emoji782]" instead of "[emoji53]").
                    found = true;
                    // VB4
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":confused:", EmojiCodeLookup.getEmojiCode("[emoji782]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));

                } else if (forumVersion.startsWith("vb3")) {
                    found = true;
                    // VB3
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":confused:", EmojiCodeLookup.getEmojiCode("[emoji782]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));

                } else if (forumVersion.startsWith("vb")) {

                    // Reached by any version that starts with "vb" but not with "vb5", "vb4" or
                    // "vb3". Here ":)" maps to "[emoji3]", and ":thumbup:" and ":thumbdown:" get
                    // their codes before the shared list runs.
                    found = true;
                    // VB
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":confused:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, ":thumbup:", EmojiCodeLookup.getEmojiCode("[emoji106]"));
                    input = replaceRegex(input, ":thumbdown:", EmojiCodeLookup.getEmojiCode("[emoji107]"));

                } else if (forumVersion.startsWith("mb")) {
                    // In the mb set, ":heart:" becomes "[emoji173]" before the shared list runs.
                    // The shared ":heart:{0,1}" rule therefore finds no complete ":heart:" left in
                    // this branch.
                    found = true;
                    // MB
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":shy:", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":angel:", EmojiCodeLookup.getEmojiCode("[emoji56]"));
                    input = replaceRegex(input, ":blush:", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, ":sleepy:", EmojiCodeLookup.getEmojiCode("[emoji42]"));
                    input = replaceRegex(input, ":dodgy:", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    input = replaceRegex(input, ":exclamation:", EmojiCodeLookup.getEmojiCode("[emoji779]"));
                    input = replaceRegex(input, ":heart:", EmojiCodeLookup.getEmojiCode("[emoji173]"));
                    input = replaceRegex(input, ":huh:", EmojiCodeLookup.getEmojiCode("[emoji782]"));
                    input = replaceRegex(input, ":idea:", EmojiCodeLookup.getEmojiCode("[emoji362]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):@((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):s((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    // ":-/" has no guard and is replaced wherever those three characters appear
                    // together.
                    input = replaceRegex(input, ":-\\/", EmojiCodeLookup.getEmojiCode("[emoji47]"));

                } else if (forumVersion.startsWith("pb")) {
                    // In the pb set, guarded short forms such as ":o" need whitespace, a "<br/>"
                    // or the text end right after them, so they do not eat the start of word
                    // smileys like ":oops:". The word forms themselves are matched anywhere.
                    found = true;
                    // PB
                    input = replaceRegex(input, ":\\?\\?\\?:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, ":oops:", EmojiCodeLookup.getEmojiCode("[emoji15]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":shock:", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    // The unguarded ":?:" runs before the guarded ":?". This leaves ":?:" as a
                    // single marker rather than a marker followed by a stray colon.
                    input = replaceRegex(input, ":\\?:", EmojiCodeLookup.getEmojiCode("[emoji780]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\?((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":lol:", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":cry:", EmojiCodeLookup.getEmojiCode("[emoji22]"));
                    input = replaceRegex(input, ":evil:", EmojiCodeLookup.getEmojiCode("[emoji49]"));
                    input = replaceRegex(input, ":twisted:", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, ":roll:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):!:((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji779]"));
                    input = replaceRegex(input, ":idea:", EmojiCodeLookup.getEmojiCode("[emoji362]"));
                    input = replaceRegex(input, ":arrow:", EmojiCodeLookup.getEmojiCode("[emoji666]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\|((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji52]"));
                    input = replaceRegex(input, ":mrgreen:", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, ":geek:", EmojiCodeLookup.getEmojiCode("[emoji67]"));
                    input = replaceRegex(input, ":ugeek:", EmojiCodeLookup.getEmojiCode("[emoji71]"));
                    // "8-)" and the ":-)" family below have no guard and are replaced even when
                    // they touch other characters.
                    input = replaceRegex(input, "8-\\)", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):x((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))-d((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji16]"));
                    input = replaceRegex(input, ":grin:", EmojiCodeLookup.getEmojiCode("[emoji16]"));
                    input = replaceRegex(input, ":-\\)", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, ":smile:", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, ";-\\)", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, ":wink:", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, ":-\\(", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":sad:", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":-\\?", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-x((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":razz:", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":evil:", EmojiCodeLookup.getEmojiCode("[emoji49]"));
                    input = replaceRegex(input, ":-\\|", EmojiCodeLookup.getEmojiCode("[emoji52]"));

                } else if (forumVersion.startsWith("proboards")) {
                    // The ProBoards set matches the escaped "&gt;:(" before the raw ">:(" form, so
                    // posts that arrive HTML-escaped are handled as well.
                    found = true;
                    // ProBoards
                    input = replaceRegex(input, "&gt;:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ">:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    // "(:))" is replaced before ":))". If ":))" ran first, "(:))" would be left as
                    // "(" followed by that marker. ":))" then goes before "::)" and the guarded
                    // ":)".
                    input = replaceRegex(input, "\\(:\\)\\)", EmojiCodeLookup.getEmojiCode("[emoji185]"));
                    input = replaceRegex(input, "&gt;:D", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))>:D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, ":\\)\\)", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, "::\\)", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, "B-\\|", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))x_x((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji21]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ";-\\|", EmojiCodeLookup.getEmojiCode("[emoji36]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-S((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji37]"));
                    input = replaceRegex(input, "\\(puke\\)", EmojiCodeLookup.getEmojiCode("[emoji40]"));
                    input = replaceRegex(input, "8-\\)", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "\\(zzz\\)", EmojiCodeLookup.getEmojiCode("[emoji42]"));
                    // This "???" rule has no guard and replaces non-overlapping runs from left to
                    // right, so "????" becomes a marker followed by one "?".
                    input = replaceRegex(input, "\\?\\?\\?", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, "P-\\)", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))O_o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji51]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\|((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji52]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":-\\[", EmojiCodeLookup.getEmojiCode("[emoji15]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-X((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji55]"));
                    input = replaceRegex(input, "8-\\|", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":-\\/", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":-\\*", EmojiCodeLookup.getEmojiCode("[emoji8]"));
                    input = replaceRegex(input, ":'\\(", EmojiCodeLookup.getEmojiCode("[emoji22]"));
                    input = replaceRegex(input, "\\(rofl\\)", EmojiCodeLookup.getEmojiCode("[emoji5]"));

                } else if (forumVersion.startsWith("kn")) {
                    // Because matching is case-insensitive, the guarded ":S" and ":P" rules in
                    // this set also take ":s" and ":p", and ":D" also takes ":d".
                    found = true;
                    // KN
                    input = replaceRegex(input, ":blush:", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":oops:", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":pinch:", EmojiCodeLookup.getEmojiCode("[emoji21]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))B\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, ":-\\(", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, ":cheer:", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":angry:", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ":ohmy:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":dry:", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    input = replaceRegex(input, ":sick:", EmojiCodeLookup.getEmojiCode("[emoji40]"));
                    input = replaceRegex(input, ":huh:", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, ":silly:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, ":kiss:", EmojiCodeLookup.getEmojiCode("[emoji8]"));
                    input = replaceRegex(input, ":blink:", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, ":woohoo:", EmojiCodeLookup.getEmojiCode("[emoji51]"));
                    input = replaceRegex(input, ":unsure:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":side:", EmojiCodeLookup.getEmojiCode("[emoji78]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):S((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji37]"));
                    input = replaceRegex(input, ":evil:", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, ":whistle:", EmojiCodeLookup.getEmojiCode("[emoji10]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\|((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji58]"));
                    input = replaceRegex(input, ":mrgreen:", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    input = replaceRegex(input, ":\\?:", EmojiCodeLookup.getEmojiCode("[emoji780]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):!:((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji779]"));
                    input = replaceRegex(input, ":arrow:", EmojiCodeLookup.getEmojiCode("[emoji666]"));
                    input = replaceRegex(input, ":idea:", EmojiCodeLookup.getEmojiCode("[emoji362]"));
                    input = replaceRegex(input, ":lol:", EmojiCodeLookup.getEmojiCode("[emoji362]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));

                } else if (forumVersion.startsWith("xf")) {
                    // The XenForo set handles both "&gt;:(" and ">:(" before the guarded ":(".
                    // Word smileys such as ":cautious:" and ":poop:" follow the short forms.
                    found = true;
                    // XenForo
                    input = replaceRegex(input, ":oops:", EmojiCodeLookup.getEmojiCode("[emoji15]"));
                    input = replaceRegex(input, "&gt;:\\(", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, ">:\\(", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):@((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))\\(:((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, ":-\\)", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, ":mad:", EmojiCodeLookup.getEmojiCode("[emoji35]"));
                    input = replaceRegex(input, ":confused:", EmojiCodeLookup.getEmojiCode("[emoji53]"));
                    input = replaceRegex(input, ":cool:", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "8-\\)", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, ":eek:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, ":rolleyes:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    // The four "o_O" and "O.o" forms have no guard and match case-insensitively,
                    // so they are replaced even inside a word: "go_On" becomes "g", the marker,
                    // then "n". The escaped dot in "O\\.o" matches only a literal period.
                    input = replaceRegex(input, "o_O", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "O\\.o", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "o\\.O", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "O_o", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))o_O((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    // The class "[;:]" lets one rule take either ";)" or ":)".
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))[;:]\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, ":cautious:", EmojiCodeLookup.getEmojiCode("[emoji19]"));
                    input = replaceRegex(input, ":censored:", EmojiCodeLookup.getEmojiCode("[emoji55]"));
                    input = replaceRegex(input, ":cry:", EmojiCodeLookup.getEmojiCode("[emoji122]"));
                    input = replaceRegex(input, ":love:", EmojiCodeLookup.getEmojiCode("[emoji7]"));
                    input = replaceRegex(input, ":sick:", EmojiCodeLookup.getEmojiCode("[emoji40]"));
                    input = replaceRegex(input, ":sneaky:", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    // The parentheses are escaped and the guard applies, so a standalone "(y)" or
                    // "(Y)" is replaced but "f(y)" is not.
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))\\(y\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji106]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))\\(n\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji107]"));
                    input = replaceRegex(input, ":unsure:", EmojiCodeLookup.getEmojiCode("[emoji848]"));
                    input = replaceRegex(input, ":whistle:", EmojiCodeLookup.getEmojiCode("[emoji11]"));
                    input = replaceRegex(input, ":coffee:", EmojiCodeLookup.getEmojiCode("[emoji477]"));
                    input = replaceRegex(input, ":giggle:", EmojiCodeLookup.getEmojiCode("[emoji5]"));
                    input = replaceRegex(input, ":alien:", EmojiCodeLookup.getEmojiCode("[emoji89]"));
                    input = replaceRegex(input, ":devilish:", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, ":geek:", EmojiCodeLookup.getEmojiCode("[emoji851]"));
                    input = replaceRegex(input, ":poop:", EmojiCodeLookup.getEmojiCode("[emoji90]"));

                } else if (forumVersion.startsWith("sm-2")) {
                    // "sm-2" and "sm20" are separate prefixes. A version such as "sm21" starts
                    // with neither, so it gets no rules and the shared list is skipped.
                    found = true;
                    // SMF
                    input = replaceRegex(input, "&gt;:D", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))>:D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji48]"));
                    input = replaceRegex(input, "::\\)", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                    // This rule calls String.replaceAll instead of replaceRegex. It is
                    // case-sensitive, so it replaces only ";D" with a capital D, it has no guard,
                    // and it runs outside replaceRegex's exception handling.
                    input = input.replaceAll(";D", EmojiCodeLookup.getEmojiCode("[emoji16]"));
                    input = replaceRegex(input, "&gt;:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ">:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "\\?\\?\\?", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":-\\[", EmojiCodeLookup.getEmojiCode("[emoji15]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-X((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji55]"));
                    // The Java literal ":-\\\\" is the regex ":-\\", which matches three
                    // characters: a colon, a hyphen and a backslash.
                    input = replaceRegex(input, ":-\\\\", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, ":-\\*", EmojiCodeLookup.getEmojiCode("[emoji8]"));
                    input = replaceRegex(input, ":'\\(", EmojiCodeLookup.getEmojiCode("[emoji22]"));
                    input = replaceRegex(input, "\\^-\\^", EmojiCodeLookup.getEmojiCode("[emoji5]"));

                } else if (forumVersion.startsWith("sm20")) {
                    // The sm20 set has the same shape as sm-2, without the ">:D" and "^-^" rules.
                    // ":D" maps to "[emoji3]", ";D" to "[emoji1]" and "???" to "[emoji782]".
                    found = true;
                    // SMF
                    input = replaceRegex(input, "::\\)", EmojiCodeLookup.getEmojiCode("[emoji57]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji6]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji4]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                    input = input.replaceAll(";D", EmojiCodeLookup.getEmojiCode("[emoji1]"));
                    input = replaceRegex(input, "&gt;:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, ">:\\(", EmojiCodeLookup.getEmojiCode("[emoji34]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\(((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji20]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):o((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji50]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8\\)((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji41]"));
                    input = replaceRegex(input, "\\?\\?\\?", EmojiCodeLookup.getEmojiCode("[emoji782]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
                    input = replaceRegex(input, ":-\\[", EmojiCodeLookup.getEmojiCode("[emoji15]"));
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):-X((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji55]"));
                    input = replaceRegex(input, ":-\\\\", EmojiCodeLookup.getEmojiCode("[emoji47]"));
                    input = replaceRegex(input, ":-\\*", EmojiCodeLookup.getEmojiCode("[emoji8]"));
                    input = replaceRegex(input, ":'\\(", EmojiCodeLookup.getEmojiCode("[emoji22]"));

                } else if (forumVersion.startsWith("wbb")) {
                    // The wbb set writes a literal "<img src=emojiN>" string instead of asking
                    // EmojiCodeLookup, so its output is HTML text. The shared list still runs
                    // after it.
                    found = true;
                    // WBB
                    input = replaceRegex(input, ":saint:", "<img src=emoji56>");
                    input = replaceRegex(input, ":rolleyes:", "<img src=emoji57>");
                    input = replaceRegex(input, ":thumbup:", "<img src=emoji106>");
                    input = replaceRegex(input, ":thumbsup:", "<img src=emoji106>");
                    input = replaceRegex(input, ":thumbdown:", "<img src=emoji107>");
                    // "||" and "^^" have no guard: "a||b" gets a marker between "a" and "b", and
                    // "^^^^" gives two markers.
                    input = replaceRegex(input, "\\|\\|", "<img src=emoji58>");
                    input = replaceRegex(input, "\\^\\^", "<img src=emoji4>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\)((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji5>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\)((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji6>");
                    input = replaceRegex(input, ":love:", "<img src=emoji7>");
                    input = replaceRegex(input, ":\\*:", "<img src=emoji8>");
                    input = replaceRegex(input, ":whistling:", "<img src=emoji10>");
                    // ":( " and "X/ " include a trailing space, so the space is consumed along
                    // with the smiley. These rules do not match at the very end of the text or
                    // just before a "<br/>".
                    input = replaceRegex(input, ":\\( ", "<img src=emoji20>");
                    input = replaceRegex(input, "X\\/ ", "<img src=emoji21>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>));\\(((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji22>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))X\\(((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji34>");
                    input = replaceRegex(input, ":cursing:", "<img src=emoji36>");
                    // The two spaces between the X's are matched literally. The escaped "&gt;"
                    // form is handled before the raw ">".
                    input = replaceRegex(input, "&gt;X  X:", "<img src=emoji40>");
                    input = replaceRegex(input, ">X  X:", "<img src=emoji40>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8\\)((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji41>");
                    input = replaceRegex(input, ":sleeping:", "<img src=emoji42>");
                    input = replaceRegex(input, ":huh:", "<img src=emoji47>");
                    input = replaceRegex(input, ":evil:", "<img src=emoji48>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8\\|((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji50>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\|((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji52>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):\\/((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji53>");
                    // The escaped "&gt;3" has no guard; the raw ">3" on the next rule needs to
                    // stand alone.
                    input = replaceRegex(input, "&gt;3", "<img src=emoji173>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))>3((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji173>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):!:((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji779>");
                    input = replaceRegex(input, ":\\?:", "<img src=emoji780>");
                    // "?(" is unguarded, with the parenthesis escaped so it matches a literal "(".
                    input = replaceRegex(input, "\\?\\(", "<img src=emoji782>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):D((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji1>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>))8o((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji2>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):S((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji37>");
                    input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):P((?=\\s)|(?=$)|(?=<br/>))", "<img src=emoji14>");
                }
            }

            // The shared list runs for every recognized prefix, after the set-specific rules.
            // Where a set has already converted a smiley such as ":thumbup:", the shared rule
            // finds nothing for it.
            if (found) {
                input = replaceRegex(input, ":thumbs_up", EmojiCodeLookup.getEmojiCode("[emoji106]"));
                input = replaceRegex(input, ":thumbs_down", EmojiCodeLookup.getEmojiCode("[emoji107]"));
                input = replaceRegex(input, ":hattip:", EmojiCodeLookup.getEmojiCode("[emoji144]"));
                input = replaceRegex(input, ":devil:", EmojiCodeLookup.getEmojiCode("[emoji317]"));
                input = replaceRegex(input, ":laugh:", EmojiCodeLookup.getEmojiCode("[emoji23]"));
                input = replaceRegex(input, ":freaky:", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                // ":freaky:" is replaced before ":freak". In the reverse order, ":freaky:" would
                // become the marker followed by "y:". Both rules use "[emoji33]".
                input = replaceRegex(input, ":freak", EmojiCodeLookup.getEmojiCode("[emoji33]"));
                input = replaceRegex(input, ":thumbsup:", EmojiCodeLookup.getEmojiCode("[emoji106]"));
                input = replaceRegex(input, ":beer:", EmojiCodeLookup.getEmojiCode("[emoji481]"));
                input = replaceRegex(input, ":thumbdown:", EmojiCodeLookup.getEmojiCode("[emoji107]"));
                input = replaceRegex(input, ":apple:", EmojiCodeLookup.getEmojiCode("[emoji519]"));
                // "{0,1}" makes the final colon optional, so ":thumbup" and ":thumbup:" each
                // become one marker. ":LOL", ":club", ":diamond", ":spade" and ":heart" below work
                // the same way, in any letter case.
                input = replaceRegex(input, ":thumbup:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji106]"));
                input = replaceRegex(input, ":biggrin:", EmojiCodeLookup.getEmojiCode("[emoji3]"));
                input = replaceRegex(input, ":smile:", EmojiCodeLookup.getEmojiCode("[emoji2]"));
                input = replaceRegex(input, ":LOL:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji38]"));
                input = replaceRegex(input, ":bow:", EmojiCodeLookup.getEmojiCode("[emoji144]"));
                input = replaceRegex(input, ":sleep:", EmojiCodeLookup.getEmojiCode("[emoji99]"));
                input = replaceRegex(input, ":roflmao:", EmojiCodeLookup.getEmojiCode("[emoji23]"));
                input = replaceRegex(input, ":goodnight:", EmojiCodeLookup.getEmojiCode("[emoji561]"));
                input = replaceRegex(input, ":club:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji814]"));
                input = replaceRegex(input, ":diamond:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji815]"));
                input = replaceRegex(input, ":spade:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji812]"));
                input = replaceRegex(input, ":heart:{0,1}", EmojiCodeLookup.getEmojiCode("[emoji813]"));
                input = replaceRegex(input, ":darkbeer:", EmojiCodeLookup.getEmojiCode("[emoji481]"));
                // The guarded ":p" runs last, after the word smileys that contain ":p" have been
                // converted.
                input = replaceRegex(input, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", EmojiCodeLookup.getEmojiCode("[emoji14]"));
            }
        }
        return input;
    }

    /**
     * Replace supported emoji characters with [emoji] code
     *
     * @param forumStatus forum whose emoji support is checked
     * @param inputText text to convert
     * @return text with emoji characters replaced by [emoji] codes
     */
    public static String replaceEmojiCharacters(ForumStatus forumStatus, String inputText) {
        // Does nothing unless forumStatus is non-null and isSupportEmoji() returns true. In that
        // case inputText must not be null, because its length() is read. The text is scanned left
        // to right, one start index at a time.
        if (forumStatus != null && forumStatus.isSupportEmoji()) {
            // longest substring tried as a single emoji
            final int emojiMaxLengthInChars = 11;
            int charIndex = 0;

            while (charIndex < inputText.length()) {
                String singleEmojiFound = null;

                // Tries the longest substring first, 11 chars, then 10, down to 1, and stops at
                // the first one isEmojiCharacter accepts. A longer sequence therefore beats a
                // shorter one at the same start: if both a 4-char sequence and its first 2 chars
                // are accepted, the 4-char one is taken.
                for (int charLength = emojiMaxLengthInChars; charLength > 0; charLength--) {
                    // Lengths that would run past the end are skipped. With 5 chars and charIndex
                    // 3, lengths 11 down to 3 are skipped and only 2 and 1 are tried.
                    if ((charIndex + charLength) <= inputText.length()) {
                        // get substring of current char length to extract
                        String emoji = inputText.substring(charIndex, charIndex + charLength);

                        if (EmojiCodeLookup.isEmojiCharacter(emoji)) {
                            // EMOJI FOUND
                            singleEmojiFound = emoji;
                            break;
                        }
                    }
                }

                // String.replace rewrites every copy of the found sequence in the whole text at
                // once, so a later repeat is already a code when the scan reaches it. charIndex
                // then advances by the length of the found emoji string.
                if (singleEmojiFound != null) {
                    // increase index by the emoji length
                    charIndex = charIndex + singleEmojiFound.length();

                    // replace unicode with [emoji] code
                    inputText = inputText.replace(singleEmojiFound, EmojiCodeLookup.toEmojiCode(singleEmojiFound));

                } else {
                    // No substring starting here was accepted, so the scan moves one char on. Text
                    // without emoji is walked one char at a time, with up to 11 lookups per char.
                    charIndex += 1;
                }
            }
        }

        return inputText;
    }

    /**
     * The topic path runs forum smileys chosen by topic.getForumVersion() when topic is non-null,
     * then codes, then block tags. Block tags come last here, the reverse of convertForStatus.
     * input must not be null, because replaceEmojiCodes calls matcher() on it.
     */
    public static String convertForTopic(String input, Topic topic) {
        if (topic != null) {
            input = replaceSmileysByForum(input, topic.getForumVersion());
        }

        input = replaceEmojiCodes(input);
        // The block markers are added after codes are resolved, so any "[emojiN]" text they put in
        // is not converted by this call.
        input = replaceBbcodeBlocks(input);

        return input;
    }

    /**
     * Every rule goes through this method. It compiles regexString with CASE_INSENSITIVE on each
     * call and replaces all non-overlapping matches from left to right. Any exception is caught,
     * and the input string is returned unchanged.
     */
    private static String replaceRegex(String input, String regexString, String replacement) {
        try {
            Pattern pattern = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
            Matcher formatMatcher = pattern.matcher(input);
            // Matcher.replaceAll reads "$" and "\\" in the replacement as group references and
            // escapes, so a replacement containing them unescaped can fail. That failure is
            // swallowed, and the text stays as it was.
            input = formatMatcher.replaceAll(replacement);
        } catch (Exception e) {//if smiley's regex is wrong, catch exception
        }
        return input;
    }

    /**
     * Does the same as convertForStatus without the block tags. forumStatus is used without a null
     * check here, so it must be non-null.
     */
    public static String convertSmileysForStatus(String postContent, ForumStatus forumStatus) {

        if (forumStatus.tapatalkForum != null) {
            postContent = replaceSmileysByForum(postContent, forumStatus.getVersion());
        }

        postContent = replaceEmojiCodes(postContent);

        return postContent;
    }

    /**
     * Text with no forum behind it (chat messages, pasted text): its "[emojiN]" codes become the
     * emoji. input must not be null.
     */
    public static String convert(String input) {
        return replaceEmojiCodes(input);
    }

    /**
     * Rewrites the shared-list smileys to literal "[emojiN]" code text instead of lookup results,
     * so a later replaceEmojiCodes or convert call can resolve them. It uses the same smileys and
     * codes as the shared list in replaceSmileysByForum.
     */
    public static String replaceSmileyText(String body) {
        body = BbcodeSmileyConverter.replaceRegex(body, ":thumbs_up", "[emoji106]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":thumbs_down", "[emoji107]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":hattip:", "[emoji144]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":devil:", "[emoji317]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":laugh:", "[emoji23]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":freaky:", "[emoji33]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":freak", "[emoji33]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":thumbsup:", "[emoji106]");
        // ":heart:" with both colons is replaced here, before the ":heart{0,1}" rule below.
        body = BbcodeSmileyConverter.replaceRegex(body, ":heart:", "[emoji813]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":beer:", "[emoji481]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":thumbdown:", "[emoji107]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":apple:", "[emoji519]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":thumbup:{0,1}", "[emoji106]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":biggrin:", "[emoji3]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":smile:", "[emoji2]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":LOL:{0,1}", "[emoji38]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":bow:", "[emoji144]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":sleep:", "[emoji99]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":roflmao:", "[emoji23]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":goodnight:", "[emoji561]");
        // Here "{0,1}" follows the last letter, not a colon. ":club{0,1}" therefore matches ":clu"
        // or ":club", and a colon after it stays in the text, so ":club:" becomes "[emoji814]:".
        body = BbcodeSmileyConverter.replaceRegex(body, ":club{0,1}", "[emoji814]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":diamond{0,1}", "[emoji815]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":spade{0,1}", "[emoji812]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":heart{0,1}", "[emoji813]");
        body = BbcodeSmileyConverter.replaceRegex(body, ":darkbeer:", "[emoji481]");
        // The guarded ":p" is handled last, as in the shared list.
        body = BbcodeSmileyConverter.replaceRegex(body, "((?<=\\s)|(?<=^)|(?<=<br/>)):p((?=\\s)|(?=$)|(?=<br/>))", "[emoji14]");
        return body;
    }

    /**
     * "[photo]" in any case becomes the literal text "[emoji328]", not its lookup value, and a
     * later replaceEmojiCodes pass would resolve it like any other code. Only the opening tag is
     * matched; "[/photo]" stays in the text.
     */
    public static String replacePhotoTag(String contentXML) {
        contentXML = BbcodeSmileyConverter.replaceRegex(contentXML, "\\[photo\\]", "[emoji328]");
        return contentXML;
    }
}
