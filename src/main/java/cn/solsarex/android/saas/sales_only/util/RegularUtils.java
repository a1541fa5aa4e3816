/*
 * Checks that a string holds only ASCII letters and digits, with at least one of each: "abc123"
 * passes, while "abc", "ab_12" and "" fail.
 */
package cn.solsarex.android.saas.sales_only.util;

/**
 * @function 判断是否是数字和字母的组合
 */
public class RegularUtils {

   /**
    * @desc true 数字和字母组合
    * * @funtion 判断是否是数字和字母的组合
    */
   public static boolean isLetterDigit(String value) {
      boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
      boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
      for (int i = 0; i < value.length(); i++) {   //循环遍历字符串
         if (Character.isDigit(value.charAt(i)))     //用char包装类中的判断数字的方法判断每一个字符
            isDigit = true;
         if (Character.isLetter(value.charAt(i)))     //用char包装类中的判断字母的方法判断每一个字符
            isLetter = true;
      }
      //修改正则表达式的值可以判断不同的内容
      String regex = "^[a-zA-Z0-9]+$";
      // Character.isLetter also accepts non-ASCII letters, so the regex is what limits the string
      // to ASCII.
      boolean isRight = isDigit && isLetter && value.matches(regex);
      return isRight;
   }
}
