/*
 * Lays out receipt text for a 48-column printer line. Width is measured by getWordLen, which
 * counts each code point from 0 to 255 as one column and any other as two, so Chinese characters
 * take double width. Each public append method hands its arguments to a private layout method,
 * which splits printLen into column widths, fits each cell with itemText (padding it, or cutting
 * it with substring and a suffix) and ends the line with "\n". The layout methods keep no state;
 * each append calls its layout method twice and returns the second result. Only appendCenter
 * stores its line in the shared builder read by toString, and that builder is never cleared.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.text.TextUtils;

import java.util.List;

public class PrintUtils {

    /**
     * Static and non-final, so every instance uses the same width; every layout width below is
     * derived from it.
     */
    private static int printLen = 48;
    /**
     * Only appendCenter writes to this field and toString reads it back; the other append
     * methods return their line instead.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * 自加空格分割
     */
    public String append(String... text) {
        content(text);
        return content(text);
    }

    public String append1(String... text) {
        content1(text);
        return content1(text);
    }
    /**
     * 居中
     */
    public PrintUtils appendCenter(String text) {
        // The centered line is kept in builder and this is returned so calls can be chained and
        // later read back with toString.
        builder.append(contentCenter(text));
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * 自加空格分割
     */
    public String appendAverageLager(String... text) {
        contentAverageLager(text);
        return contentAverageLager(text);
    }


    /**
     * 自加空格分割
     */
    public String appendAverage(String... text) {
        contentAverage(text);
        return contentAverage(text);
    }

    public String appendAverage(List<String> text) {
        contentAverage(text);
        return contentAverage(text);
    }

    /**
     * 等分分割打印
     */
    public String appendAverage2(String... text) {
        contentAverage2(text);
        return contentAverage2(text);
    }


    /**
     * 按给定宽度分割打印
     */
    public String appendSeparateWithStrings(List<Integer> list, String... text) {
        separateWithStrings(list, text);
        return separateWithStrings(list, text);
    }


    public String appendDottedLine() {
        // A null text makes contentDottedLine produce a plain line of printLen dashes.
        return contentDottedLine(null);
    }


    public String appendDottedLine(String text) {
        return contentDottedLine(text);

    }

    /**
     * 自加空格分割
     */
    public String saleOrderAppendAverage(String... text) {
        return salesOrderContent(text);
    }

    /**
     * 销售单
     * 靠左 - 靠左 - 靠右
     */
    private String salesOrderContent(String... contents) {
        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {
            // The first cell is fixed at 16 columns and the others share the remaining 32: three
            // items get 16 each and fill 48, while four get 10 each and fill only 46. The last
            // cell is always right-aligned.
            int length = (printLen - 16) / (contents.length - 1);
            for (int i = 0; i < contents.length; i++) {
                String item = contents[i];
                if (i == 0) {
                    builder.append(itemText(16, item, "start"));
                } else if (i == contents.length - 1) {
                    builder.append(itemText(length, item, "end"));
                } else {
                    builder.append(itemText(length, item, "start"));
                }
            }
        } else {
            // A single item is printed raw with no width fitting; an empty array throws here.
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }

    private String contentDottedLine(String text) {
        StringBuilder builder = new StringBuilder();
        // align is the number of dashes, and the text takes the place of the dash at index
        // align/2. With "Total" (5 columns), align is 43, so 42 dashes around the text give 47
        // columns. Text wider than 48 makes align negative, and only "\n" is returned.
        int align = 0;
        if (TextUtils.isEmpty(text)) {
            align = printLen;
        } else {
            align = printLen - getWordLen(text);
        }

        for (int i = 0; i < align; i++) {
            if (i == align / 2) {
                if (TextUtils.isEmpty(text)) {
                    builder.append("-");
                } else {
                    builder.append(text);
                }
            } else {
                builder.append("-");
            }
        }
        return builder.toString() + "\n";
    }

    private String contentCenter(String text) {
        StringBuilder builder = new StringBuilder();
        // Padding is align/2 on each side, so an odd remainder loses one column: "Receipt" (7
        // columns) gets 20 spaces per side, 47 in all. Null text throws inside getWordLen.
        int align = printLen - getWordLen(text);
        for (int i = 0; i < align / 2; i++) {
            builder.append(" ");
        }

        builder.append(text);

        for (int i = 0; i < align / 2; i++) {
            builder.append(" ");
        }
        return builder.toString() + "\n";
    }

    private String content(String... contents) {
        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {
            if (contents.length > 2) {
                // With more than two items, the last two split one share between them. Four items
                // give length 16 and cells of 16, 16, 8 and 8 columns, the last right-aligned;
                // three items give 24, 12 and 12.
                int length = printLen / (contents.length - 1);
                for (int i = 0; i < contents.length; i++) {
                    String item = contents[i];
                    if (i >= contents.length - 2 && i <= contents.length - 1) {
                        if (i == contents.length - 1) {
                            builder.append(itemText(length / 2, item, "end"));
                        } else {
                            builder.append(itemText(length / 2, item, "start"));
                        }
                    } else {
                        builder.append(itemText(length, item, "start"));
                    }
                }
            } else {
                // With two items, the last is printed as is and the first is padded to fill the
                // rest: "Total","12.50" gives Total, 38 spaces, then 12.50, exactly 48 columns.
                int length = (printLen - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
                for (int i = 0; i < contents.length - 1; i++) {
                    String item = contents[i];
                    builder.append(itemText(length, item, "start"));
                }
                builder.append(contents[contents.length - 1]);
            }

        } else {
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }

    private String content1(String... contents) {
        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {
            if (contents.length > 2) {
                // All cells but the last get printLen / n columns, and the last takes the
                // remainder right-aligned, so the row is exactly 48: five items give 9, 9, 9, 9
                // and 12.
                int length = printLen / contents.length;
                for (int i = 0; i < contents.length; i++) {
                    String item = contents[i];
                    if (i == contents.length - 1) {
                        builder.append(itemText(printLen - (contents.length - 1) * length, item, "end"));
                    } else {
                        builder.append(itemText(length, item, "start"));
                    }
                }
            } else {
                int length = (printLen - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
                for (int i = 0; i < contents.length - 1; i++) {
                    String item = contents[i];
                    builder.append(itemText(length, item, "start"));
                }
                builder.append(contents[contents.length - 1]);
            }

        } else {
            builder.append(contents[0]);
        }

        return builder.toString() + "\n";
    }

    /**
     * 靠左分割
     */
    private String contentAverageLager(String... contents) {

        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {

            // Works in half the line. For "A","B","10", the last item takes 2 columns, leaving (24
            // - 2) / 2 = 11 for each of the others, a 24-column row. If the last item is wider
            // than 24, the share is negative and every other cell shrinks to just the "..  "
            // suffix.
            int length = (printLen / 2 - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
            for (int i = 0; i < contents.length; i++) {
                String item = contents[i];
                if (i == contents.length - 1) {
                    builder.append(contents[contents.length - 1]);
                } else {
                    builder.append(itemText(length, item, "start"));
                }
            }
        } else {
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }


    private String contentAverage(String... contents) {

        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {

            // Same layout over the full width: "Item","Qty","9.99" give (48 - 4) / 2 = 22 columns
            // each to the first two, then the raw last item, 48 in all.
            int length = (printLen - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
            for (int i = 0; i < contents.length; i++) {
                String item = contents[i];
                if (i == contents.length - 1) {
                    builder.append(contents[contents.length - 1]);
                } else {
                    builder.append(itemText(length, item, "start"));
                }
            }
        } else {
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }


    private String contentAverage(List<String> list) {

        StringBuilder builder = new StringBuilder();
        if (list.size() > 1) {

            // List form of the method above with identical layout; an empty list throws at get(0).
            int length = (printLen - getWordLen(list.get(list.size() - 1))) / (list.size() - 1);
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                if (i == list.size() - 1) {
                    builder.append(list.get(list.size() - 1));
                } else {
                    builder.append(itemText(length, item, "start"));
                }
            }
        } else {
            builder.append(list.get(0));
        }
        return builder.toString() + "\n";
    }

    /**
     * 等分分割打印
     */
    private String contentAverage2(String... contents) {

        StringBuilder builder = new StringBuilder();
        if (contents.length > 1) {

            // Every cell, the last one included, is left-aligned in printLen / n columns, so any
            // remainder is lost: five items fill 45 of the 48 columns.
            int length = printLen / contents.length;
            for (int i = 0; i < contents.length; i++) {
                String item = contents[i];
                builder.append(itemText(length, item, "start"));

            }
        } else {
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }

    /**
     * 分割字符串分割打印
     */
    private String separateWithStrings(List<Integer> list, String... contents) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            String item = contents[i];
            // Widths are taken from list by position, so list needs at least as many entries as
            // contents. The last cell is right-aligned unless it is the only one.
            int maxOrMinLength = list.get(i);
            if (i == contents.length - 1 && i != 0) {
                builder.append(itemText(maxOrMinLength, item, "end"));
            } else {
                builder.append(itemText(maxOrMinLength, item, "start"));
            }
        }
        return builder.toString() + "\n";
    }

    /**
     * 按宽度填充空格，超长时截断
     */
    private String itemText(int length, String text, String align) {
        StringBuilder builder = new StringBuilder();
        int l = getWordLen(text);

        // A text that exactly fits its width gets zero spaces rather than being cut. "start"
        // writes the text before the spaces and "end" writes it after them; any other align value
        // would emit only spaces.
        boolean flag = length >= l;
        if (flag) {
            int number = length - l;
            if ("start".equals(align)) {
                builder.append(text);
            }
            for (int i = 0; i < number; i++) {
                builder.append(" ");
            }
            if ("end".equals(align)) {
                builder.append(text);
            }
        } else {
            // Overflowing cells are cut by substring. "start" reserves four columns for the "..  "
            // suffix and "end" cuts with no suffix, so a 12-column text in 10 columns becomes six
            // characters plus "..  ", or just the first ten characters.
            String end = "..  ";
            if ("start".equals(align)) {
                end = "..  ";
            } else if ("end".equals(align)) {
                end = "";
            } else {
                end = "..";
            }
            builder.append(substring(text, length, end));
        }
        return builder.toString();
    }

    private int getWordLen(String text) {
        int len = 0;
        for (int it = 0; it < text.length(); it++) {
            // Counted per char index, with values up to 255 taking one column and all others two,
            // so "A中" measures 3.
            int nAscii = Character.codePointAt(text, it);
            if (nAscii >= 0 && nAscii <= 255) {
                len++;
            } else {
                len += 2;
            }
        }
        return len;
    }

    private String substring(String text, int length, String end) {
        int len = 0;
        int l = 0;
        l = getWordLen(end);
        String result = "";

        StringBuilder builder = new StringBuilder();
        for (int it = 0; it < text.length(); it++) {
            int nAscii = Character.codePointAt(text, it);
            if (nAscii >= 0 && nAscii <= 255) {
                len++;
            } else {
                len += 2;
            }
            // Stops at the first character that would push the running width past length minus the
            // suffix width. A double-width character at the boundary is dropped, so the result can
            // be one column short: "ABC中文" cut to 10 with "..  " keeps "ABC中" (5 columns) plus the
            // suffix, 9 in all.
            if (len > (length - l)) {
                break;
            } else {
                builder.append((char) nAscii);
            }
        }
        result = builder.toString();
        result += end;
        return result;
    }

}
