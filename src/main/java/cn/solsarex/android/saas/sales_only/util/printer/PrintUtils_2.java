/*
 * Applies the same text layout as the 48-column formatter to a 32-column line, with the same rule
 * that code points above 255 take two columns. appendCenter and appendDottedLine add their lines
 * to a shared builder and return this for chaining, and toString returns everything added so far;
 * append and append1 return their line instead. Here itemText pads only when the cell is strictly
 * wider than the text, so a text that exactly fills its cell is cut.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

public class PrintUtils_2 {

    /**
     * 32 columns; every width in this class is derived from it.
     */
    private static int printLen = 32;
    /**
     * Grows with each appendCenter and appendDottedLine call and is never cleared, so one instance
     * builds one accumulated block.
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
    public PrintUtils_2 appendCenter(String text){
        builder.append(contentCenter(text));
        return this;
    }

    public PrintUtils_2 appendDottedLine(){
        builder.append(dottedLine());
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * - - - 分割线
     */
    private String dottedLine(){
        // Always exactly printLen dashes; unlike the 48-column version, there is no form with text
        // inside the line.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < printLen; i++) {
            builder.append("-");
        }
        return builder.toString() + "\n";
    }


    private String contentCenter(String text) {
        StringBuilder builder = new StringBuilder();
        // "Bill" (4 columns) leaves 28, so 14 spaces on each side give exactly 32; an odd
        // remainder loses one column.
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

    private String content(String... contents){
        StringBuilder builder = new StringBuilder();
        if(contents.length > 1){
            if(contents.length > 2){
                // For three items, length is 16: the first cell gets 16 and the last two get 8
                // each, the last right-aligned, 32 in all.
                int length = printLen / (contents.length - 1);
                for (int i = 0; i < contents.length; i++) {
                    String item = contents[i];
                    if(i >= contents.length - 2 && i <= contents.length - 1){
                        if(i == contents.length - 1){
                            builder.append(itemText(length / 2, item, "end"));
                        }else{
                            builder.append(itemText(length / 2, item, "start"));
                        }
                    }else{
                        builder.append(itemText(length, item, "start"));
                    }
                }
            }else{
                // With two items, the first is padded to 32 minus the width of the second:
                // "Sum","8.00" gives Sum, 25 spaces, then 8.00.
                int length = (printLen - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
                for (int i = 0; i < contents.length - 1; i++) {
                    String item = contents[i];
                    builder.append(itemText(length, item, "start"));
                }
                builder.append(contents[contents.length - 1]);
            }

        }else{
            builder.append(contents[0]);
        }
        return builder.toString() + "\n";
    }

    private String content1(String... contents){
        StringBuilder builder = new StringBuilder();
        if(contents.length > 1){
            if(contents.length > 2){
                // Three items give 10, 10 and a right-aligned 12, exactly 32.
                int length = printLen / contents.length;
                for (int i = 0; i < contents.length; i++) {
                    String item = contents[i];
                    if(i == contents.length - 1){
                        builder.append(itemText(printLen - (contents.length - 1) * length, item, "end"));
                    }else{
                        builder.append(itemText(length, item, "start"));
                    }
                }
            }else{
                int length = (printLen - getWordLen(contents[contents.length - 1])) / (contents.length - 1);
                for (int i = 0; i < contents.length - 1; i++) {
                    String item = contents[i];
                    builder.append(itemText(length, item, "start"));
                }
                builder.append(contents[contents.length - 1]);
            }

        }else{
            builder.append(contents[0]);
        }

        return builder.toString() + "\n";
    }

    /**
     * 单个参数
     */
    private String itemText(int length, String text, String align) {
        StringBuilder builder = new StringBuilder();
        int l = getWordLen(text);

        // Strict comparison: with length 8, "ABCDEFGH" (8 columns) goes to truncation and becomes
        // "ABCD..  ", still 8 columns.
        boolean flag = length > l;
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
            // Counted per char index: values up to 255 take one column and all others take two.
            int nAscii = Character.codePointAt(text, it);
            if (nAscii >= 0 && nAscii <= 255)
                len++;
            else
                len += 2;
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
            if (nAscii >= 0 && nAscii <= 255)
                len++;
            else
                len += 2;
            // Keeps characters only while the running width stays within length minus the suffix
            // width, and stops at the first one that would exceed it.
            if (len > (length - l)) {
                break;
            }else{
                builder.append((char) nAscii);
            }
        }
        result = builder.toString();
        result += end;
        return result;
    }

}
