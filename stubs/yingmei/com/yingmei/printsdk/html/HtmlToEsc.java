package com.yingmei.printsdk.html;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Yingmei print SDK's HTML converter: turns simple HTML (text, br, p/div/tr/h*
 * blocks, b/strong, center and align="center|right", h1-h3 enlarged, hr, entities) into ESC bytes
 * with GBK text. The type and printer model arguments do not change the output here.
 */
public class HtmlToEsc {
    private static final byte ESC = 0x1B;
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
    private static final Pattern ALIGN = Pattern.compile("align\\s*=\\s*[\"']?(center|right)", Pattern.CASE_INSENSITIVE);
    private static final Charset GBK = Charset.forName("GBK");

    public static byte[] htmlToEsc(String html, int type, String model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write('@');
        if (html == null) {
            return out.toByteArray();
        }
        String source = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "").replaceAll("(?s)<!--.*?-->", "");
        Matcher m = TAG.matcher(source);
        int pos = 0;
        boolean lineOpen = false;
        while (m.find()) {
            lineOpen |= text(out, source.substring(pos, m.start()), lineOpen);
            pos = m.end();
            boolean closing = !m.group(1).isEmpty();
            String tag = m.group(2).toLowerCase(Locale.ROOT);
            switch (tag) {
                case "br":
                    out.write('\n');
                    lineOpen = false;
                    break;
                case "b":
                case "strong":
                    cmd(out, 'E', closing ? 0 : 1);
                    break;
                case "center":
                    cmd(out, 'a', closing ? 0 : 1);
                    break;
                case "hr":
                    if (lineOpen) out.write('\n');
                    text(out, "--------------------------------", false);
                    out.write('\n');
                    lineOpen = false;
                    break;
                case "td":
                case "th":
                    if (closing) out.write(' ');
                    break;
                case "p":
                case "div":
                case "tr":
                case "li":
                case "h1":
                case "h2":
                case "h3":
                case "h4":
                case "h5":
                case "h6":
                    if (lineOpen) {
                        out.write('\n');
                        lineOpen = false;
                    }
                    boolean heading = tag.charAt(0) == 'h' && tag.length() == 2 && tag.charAt(1) <= '3';
                    if (closing) {
                        if (heading) cmd(out, '!', 0);
                        cmd(out, 'a', 0);
                    } else {
                        Matcher a = ALIGN.matcher(m.group(3));
                        if (a.find()) cmd(out, 'a', "center".equalsIgnoreCase(a.group(1)) ? 1 : 2);
                        if (heading) cmd(out, '!', 0x30);
                    }
                    break;
                default:
                    break;
            }
        }
        if (text(out, source.substring(pos), lineOpen) || lineOpen) {
            out.write('\n');
        }
        return out.toByteArray();
    }

    /** Writes the text with whitespace runs as one space (none at a line start); true if anything was written. */
    private static boolean text(ByteArrayOutputStream out, String raw, boolean lineOpen) {
        String s = raw.replaceAll("\\s+", " ");
        if (!lineOpen) {
            s = s.replaceFirst("^ ", "");
        }
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        if (s.isEmpty()) {
            return false;
        }
        byte[] bytes = s.getBytes(GBK);
        out.write(bytes, 0, bytes.length);
        return true;
    }

    private static void cmd(ByteArrayOutputStream out, char c, int n) {
        out.write(ESC);
        out.write(c);
        out.write(n);
    }
}
