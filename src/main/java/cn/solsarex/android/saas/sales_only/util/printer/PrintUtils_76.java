/*
 * Formats receipt text into fixed-width lines for a printer 33 columns wide. Every string is
 * measured with getWordLen, where characters in the basic CJK range count 1.5 and all others count
 * 1. Centered text and dashed lines go into an internal builder that toString returns, while
 * append and append1 only return one formatted line without storing it. Row layouts come from
 * content or content1, which place each item through itemText. itemText pads short items with
 * spaces and cuts long ones through substring, adding a dot suffix to left-aligned cuts.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

public class PrintUtils_76 {

    /**
     * Line width in the same units getWordLen measures; it is static, so all instances share it.
     */
    private static  int printLen = 33;
    /**
     * Collects only what appendCenter and appendDottedLine add.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * @param items 参数个数>=1
     *              1.传入一个数据时将直接打印出来
     *              2.传入两个数据时,数据1靠左打印,数据2靠右打印
     * @return  String
     * */
    public String append(String... items){
        // The line is built by content and returned without being added to builder, so it is not
        // part of toString unless the caller adds it.
        content(items);
        return content(items);
    }
    public String append1(String... items){
        // Works like append but uses the content1 layout, where the last column takes the width
        // left over by integer division.
        content1(items);
        return content1(items);
       }
    /**
     * 打印居中的文字
     * @param province 居中的文字
     * @return PrintUtils_76
     */
    public PrintUtils_76 appendCenter(String province){
        // Returns this so that calls can be chained.
        builder.append(contentCenter(province));
        return this;
    }
    /**
     * 打印虚线
     * @return
     */
    public PrintUtils_76 appendDottedLine() {
        builder.append(dottedLine());
        return this;
    }

    @Override
    public String toString() {
        // Returns everything added through appendCenter and appendDottedLine, in call order.
        return builder.toString();
    }


    /**
     * 	打印虚线
     * @return String
     */
    private String dottedLine() {
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<printLen;i++){
            builder.append("-");
        }
        return builder.toString()+"\n";
    }

    /**
     * 	打印居中的文字
     * @param msg
     * 		居中的文字
     * @return String
     */
    private String contentCenter(String msg) {
        StringBuilder builder = new StringBuilder();
        // The padding is cast down to an int, and each side gets half of it rounded down. Example
        // "ABC": 33-3=30 gives 15 spaces on each side and 33 columns in all. A width of 3.5 leaves
        // 29, so each side gets 14 and one column is dropped. Text wider than 33 gives negative
        // padding and no spaces.
        int padding = (int) (printLen-getWordLen(msg));
        for (int i = 0; i < padding/2; i++) {
            builder.append(" ");
        }
        builder.append(msg);
        for (int i = 0; i < padding/2; i++) {
            builder.append(" ");
        }
        return builder.toString()+"\n";
    }
    /**
     * @param items 参数个数>=1
     *              1.传入一个数据时将直接打印出来
     *              2.传入两个数据时,数据1靠左打印,数据2靠右打印
     * @return  String
     * */
    private String content(String... items){
        StringBuilder builder = new StringBuilder();
        // One item prints as is, two items push the last one to the right edge, and three or more
        // split the width into columns.
        if(items.length>1){
            if(items.length>2){
                // With n items, each leading column is printLen/(n-1) wide and the last two items
                // share one such width, half each. Example n=3: 16, 8 and 8 columns, 32 in all,
                // with the last item right-aligned.
                int itemLen = printLen/(items.length-1);
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    // Picks out the final two indexes, which get the half-width columns.
                    if(i>=items.length-2&&i<=items.length-1){
                        if(i==items.length-1){
                            builder.append(itemText(itemLen/2, item,"end"));
                        }else{
                            builder.append(itemText(itemLen/2, item,"start"));
                        }
                    }else{
                        builder.append(itemText(itemLen, item,"start"));
                    }
                }
            }else{
                // With two items, the first is padded to the width left after the last one.
                // Example "Total" and "12.5": 33-4=29, so "Total" is followed by 24 spaces and
                // then "12.5". itemLen equals first here because items.length-1 is 1.
                int first = (int) (printLen-getWordLen(items[items.length-1]));

                int itemLen = first/(items.length-1);
                for (int i = 0; i < items.length-1; i++) {
                    builder.append(itemText(itemLen, items[i],"start"));
                }
                builder.append(items[items.length-1]);
            }
        }else{
            // A single item is printed unchanged; an empty items array throws
            // ArrayIndexOutOfBoundsException here.
            builder.append(items[0]);
        }

        return  builder.toString()+"\n";
    }

    private String content1(String... items){
        StringBuilder builder = new StringBuilder();
        if(items.length>1){
            if(items.length>2){

                // Each column is printLen/n wide and the last one gets the remainder. Example n=4:
                // three columns of 8, then 33-24=9 for the right-aligned last item.
                int itemLen = printLen/(items.length);
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if(i==items.length-1){
                        // getWordLen(items[0]) % 1 is nonzero only when items[0] holds an odd
                        // number of CJK-range characters, since each adds 1.5. In that case the
                        // last column is one column narrower.
                        if(getWordLen(items[0])%1>0) {
                            builder.append(itemText(printLen -1 -(items.length-1)*(itemLen), item,"end"));
                        }else{
                            builder.append(itemText(printLen -(items.length-1)*(itemLen), item,"end"));

                        }
                    }else{
                        builder.append(itemText(itemLen, item,"start"));
                    }
                }
            }else if(items.length==2){
                // The first item is padded to the width left after the raw last item, one column
                // less when items[0] has an odd count of CJK-range characters.
                int first = (int) (printLen-getWordLen(items[items.length-1]));
                for (int i = 0; i < items.length-1; i++) {
                    if(getWordLen(items[0])%1>0) {
                        builder.append(itemText( first - 1, items[i], "start"));
                    }else{
                        builder.append(itemText( first, items[i], "start"));
                    }
                }
                builder.append(items[items.length-1]);
            }
        }else{
            // A single item is printed unchanged; an empty array throws here as in content.
            builder.append(items[0]);
        }

        return  builder.toString()+"\n";
    }

    /**
     * 字符打印指定的长度
     * @param length
     * 			打印长度
     * @param msg
     * 			打印字符
     * @param type
     * 			对齐方式
     * @return
     * 		String
     */
    private String itemText(int length,String msg,String type){
        StringBuilder builder = new StringBuilder();
        // The width is truncated to an int. Two CJK characters (3.0) in a length of 8 get 5
        // spaces, while a single one (1.5) counts as 1.
        int wordLen = getWordLen(msg).intValue();
        if(length>wordLen){
            if("start".equals(type))
                builder.append(msg);

            for (int i = 0; i < length-wordLen; i++) {
                builder.append(" ");
            }


            if("end".equals(type))
                builder.append(msg);

        }else{
            // Items whose width reaches length are cut: left-aligned ones end with two dots and
            // two spaces, and right-aligned ones get no suffix.
            String dot = "start".equals(type)?"..  ":"..";

            builder.append(substring(msg,length,"end".equals(type)?"":dot));
        }

        return builder.toString();
    }

    /**
     *  判断char字符是否是中文。
     *
     * @param ch
     * @return
     * 		true:是中文<br>
     * 		false:不是中文
     */
    public static boolean isChineseChar(char ch) {
        String str = String.valueOf(ch);
        // Matches only the basic CJK Unified Ideographs block, U+4E00 to U+9FA5.
        String regEx = "[\\u4e00-\\u9fa5]";

        return str.matches(regEx);
    }

    /**
     *  获取字符串的宽度。
     * @param context
     * @return
     * 		字符字长。
     */
    private Double getWordLen(String context){
        // Adds 1.5 per CJK-range char and 1 per other char; a null context throws
        // NullPointerException.
        Double len = 0.0;
        for (int i = 0; i < context.length(); i++) {
            if(isChineseChar(context.charAt(i))){
                len+=1.5;
            }else{
                len+=1;
            }
        }
        return len;
    }

    /**
     *  按指定字长截取字符串
     *
     * @param string1
     * @param length
     * @return
     */
    private String substring(String string1, int length, String dot) {
        // The suffix width is reserved first, so with "..  " and a length of 8 only 4 columns of
        // text fit.
        int dotLen = getWordLen(dot).intValue();
        StringBuilder sb = new StringBuilder();
        int codePoint;
        Double wordLen = 0.0;
        for (int index = 0; index < string1.length(); index++) {

            codePoint = Character.codePointAt(string1, index);

            // This check counts code points 0 to 255 as 1 and all others as 1.5, unlike
            // getWordLen, which widens only the CJK range.
            if(codePoint >= 0 && codePoint <= 255){
                wordLen += 1;
            }else{
                wordLen += 1.5;
            }

            // Stops before the first character that would overrun; the suffix is still appended
            // after the loop.
            if(wordLen > length-(dotLen)){
                break;
            }

            sb.append((char)codePoint);

        }
        return sb.toString()+dot;
    }


}
