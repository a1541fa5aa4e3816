/*
 * Turns a string into tokens: each run of ASCII characters becomes one LATIN token, and every
 * other character becomes its own token, carrying either a lowercase pinyin initial or the UNKNOWN
 * type. The initial is found by encoding the character to its two-byte GB2312 code and placing
 * that code among the codes of FIRST_CHARS. The singleton works out those codes once, in its
 * constructor. If GB2312 is not available, every non-ASCII character comes out UNKNOWN.
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Splits a string into tokens and gives each Chinese character the initial letter of its pinyin.
 * The initial comes from the GB2312 code: the 3755 common characters (level 1) are ordered by
 * pinyin there, so the first character of each initial marks where that letter starts. Rarer
 * characters and anything outside GB2312 give UNKNOWN tokens.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The characters of the input this token covers. */
        public String source;
        /** LATIN: the source itself; PINYIN: the pinyin initial (lowercase); UNKNOWN: the source. */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    /** The first level-1 character of each initial, in GB2312 order, and its letter. */
    private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Pairs with FIRST_CHARS by index, so the two strings must keep the same length and order.
     */
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    /** Last level-1 character (座). */
    private static final int LEVEL1_END = 0xD7F9;

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private final Charset gb2312;
    private final int[] starts;

    private HanziToPinyin() {
        Charset charset = null;
        int[] codes = null;
        try {
            charset = Charset.forName("GB2312");
            codes = new int[FIRST_CHARS.length()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = code(charset, FIRST_CHARS.charAt(i));
            }
        } catch (RuntimeException e) {
            // Without a charset, initialOf returns null before it reads starts, so every non-ASCII
            // character becomes UNKNOWN.
            charset = null;
        }
        gb2312 = charset;
        starts = codes;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) return tokens;
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // ASCII characters collect in latin until a non-ASCII character or the end of the
            // input flushes them as one token.
            if (c < 128) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            String initial = initialOf(c);
            tokens.add(initial == null ? new Token(Token.UNKNOWN, source, source)
                    : new Token(Token.PINYIN, source, initial));
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    private String initialOf(char c) {
        if (gb2312 == null) return null;
        int code = code(gb2312, c);
        if (code < starts[0] || code > LEVEL1_END) return null;
        // Scans from the highest start down, and the first start not above code gives the letter:
        // a code from starts[2] up to just below starts[3] yields INITIALS[2], which is c.
        for (int i = starts.length - 1; i >= 0; i--) {
            if (code >= starts[i]) return String.valueOf(INITIALS.charAt(i));
        }
        return null;
    }

    /** The two-byte GB2312 code of c, or -1 when c is not in GB2312. */
    private static int code(Charset charset, char c) {
        // A fresh encoder is made on each call, so no encoder state is shared between calls.
        if (!charset.newEncoder().canEncode(c)) return -1;
        byte[] bytes = String.valueOf(c).getBytes(charset);
        if (bytes.length != 2) return -1;
        // The & 0xff stops bytes of 0x80 and above from sign-extending, so a high byte H and a low
        // byte L give H*256+L.
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }
}
