/*
 * Static helpers that style part of a string by locating a substring with indexOf and spanning
 * from or around it, then either return the SpannableString or set it on a TextView, plus helpers
 * that mask or regex-check phone, name, card and ID strings. Each method is independent: no state
 * is shared apart from the two regex constants, and no call order is required. Some TextView
 * helpers restyle the view's current text, so that text must be set first; the others take the
 * text as a parameter and set it themselves.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import java.util.regex.Pattern;

public class SpanUtil {
    /**
     * Colours only the first occurrence of use; with msg "Total: 5" and use "5" the span covers
     * index 7 to 8. When use is absent the text comes back unstyled.
     */
    public static SpannableString setTextColorSpanToTag(int color, String msg, String use) {
        if (msg.contains(use)) {
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(new ForegroundColorSpan(color), msg.indexOf(use),
                    msg.indexOf(use) + use.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return new SpannableString(msg);
        }
    }

    /**
     *  设置span 颜色
     */
    public static void setTextColorSpan(TextView tvMsg, int color, String text) {
        // A null view or empty text leaves the view untouched, so the view's text must already be
        // set before this is called.
        if (tvMsg == null || TextUtils.isEmpty(tvMsg.getText())) {
            return;
        }
        if (tvMsg.getText().toString().contains(text)) {


            SpannableString spannableString = new SpannableString(tvMsg.getText());
            // The span starts at the first match and runs to the end of the view's text, so the
            // matched text and everything after it are coloured.
            spannableString.setSpan(new ForegroundColorSpan(color), tvMsg.getText().toString().indexOf(text),
                    tvMsg.getText().toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
        }
    }

    public static void setTextColorSpanAfter(TextView tvMsg, int color, String text) {
        if (tvMsg == null || TextUtils.isEmpty(tvMsg.getText())) {
            return;
        }
        if (tvMsg.getText().toString().contains(text)) {


            SpannableString spannableString = new SpannableString(tvMsg.getText());
            // Adding text.length() starts the colour just past the match: with "Price:100" and
            // text ":" the span is index 6 to 9.
            spannableString.setSpan(new ForegroundColorSpan(color), tvMsg.getText().toString().indexOf(text)+text.length(),
                    tvMsg.getText().toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
        }
    }

    public static void setTextColorSpanAfter(TextView tvMsg, String s,int color, String text) {
        if (tvMsg == null || TextUtils.isEmpty(tvMsg.getText())) {
            return;
        }
        // The text argument only gates the call; the span position comes from s instead.
        if (tvMsg.getText().toString().contains(text)) {


            SpannableString spannableString = new SpannableString(tvMsg.getText());
            ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(color);
            // The +1 skips s and one separator character: with s "Total" the colour starts at
            // index 6. The start<end check skips the span when nothing follows, leaving the text
            // unstyled.
            int start = s.length()+1;
            int end = tvMsg.getText().length();
            if(start<end) {
                spannableString.setSpan(foregroundColorSpan, start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvMsg.setText(spannableString);
        }
    }

    public static void setTextSizeSpanAfter(Context mContext,TextView tvMsg,String s, String text ,float f) {
        if (tvMsg == null || TextUtils.isEmpty(tvMsg.getText())) {
            return;
        }
        if (tvMsg.getText().toString().contains(text)) {


            SpannableString spannableString = new SpannableString(tvMsg.getText());
            AbsoluteSizeSpan foregroundColorSpan=new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,f));
            // Same position rule as the colour overload, but the span sets an absolute pixel size
            // computed by DensityUtil.dip2px from f.
            int start = s.length()+1;
            int end = tvMsg.getText().length();
            if(start<end) {
                spannableString.setSpan(foregroundColorSpan, start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvMsg.setText(spannableString);
        }
    }
    public static void setTextColorSpanAfter(TextView tvMsg, int color, String text,String tag) {
        // Unlike the overloads above, this builds from the text argument and always sets it, plain
        // when tag is absent.
        if (text.contains(tag)) {


            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(color), text.indexOf(tag)+tag.length(),
                    text.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
        }else{
            tvMsg.setText(text);
        }
    }
    /**
     * The int arguments named color and defColor go to TextAppearanceSpan, which reads them as
     * text-appearance style resource ids.
     */
    public static void setOneTextColor(Context context, TextView promptTxt,String value ,String text,int color,int defColor) {
        SpannableString spannableString = new SpannableString(value);
        if (spannableString.toString().contains(text)) {
            int indexOf = spannableString.toString().indexOf(text);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, color);
            // Three spans split the text: the start through the first character of the match uses
            // color, the middle uses defColor, and the last character uses color. For "abc:12"
            // with text ":" that is 0 to 4, 4 to 5 and 5 to 6.
            spannableString.setSpan(textAppearanceSpan,
                    0, indexOf+1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textAppearanceSpan3 = new TextAppearanceSpan(context, defColor);
            spannableString.setSpan(textAppearanceSpan3,
                    indexOf+1, Math.max(indexOf+1, spannableString.length()-1),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            TextAppearanceSpan textAppearanceSpan2 = new TextAppearanceSpan(context, color);
            spannableString.setSpan(textAppearanceSpan2,
                    spannableString.length()-1,
                    spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            promptTxt.setText(spannableString,TextView.BufferType.SPANNABLE);
        }else {
            promptTxt.setText(value);
        }
    }
    public static void setOrderNoDataTextColor(Context context, TextView promptTxt,String value ,String text,int color,int defColor) {
        SpannableString spannableString = new SpannableString(value);
        if (spannableString.toString().contains(text)) {
            int indexOf = spannableString.toString().indexOf(text);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, color);
            // Here the split is exactly at the match: text before it uses color, and the match
            // through the end uses defColor.
            spannableString.setSpan(textAppearanceSpan,
                    0, indexOf,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textAppearanceSpan3 = new TextAppearanceSpan(context, defColor);
            spannableString.setSpan(textAppearanceSpan3,
                    indexOf, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            promptTxt.setText(spannableString,TextView.BufferType.SPANNABLE);
        }else {
            promptTxt.setText(value);
        }
    }
    public static void setOneTextColorAndSize(Context context, TextView promptTxt, String value , String title, String title2, int color, int defColor) {
        SpannableString spannableString = new SpannableString(value);
        if (spannableString.toString().contains(title)) {
            int indexOf = spannableString.toString().indexOf(title);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, color);
            spannableString.setSpan(textAppearanceSpan,
                    0, indexOf+1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // indexOf2 is searched from the start of the string, so title2 must first occur after
            // the first character of title; otherwise the middle span would end before it starts,
            // which setSpan rejects.
            if(spannableString.toString().contains(title2)) {
                int indexOf2= spannableString.toString().indexOf(title2);
                TextAppearanceSpan textAppearanceSpan3 = new TextAppearanceSpan(context, defColor);
                // With both titles present the layout is color up to and including title's first
                // character, defColor up to title2, then color from title2 to the end.
                spannableString.setSpan(textAppearanceSpan3,
                        indexOf + 1, indexOf2,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                TextAppearanceSpan textAppearanceSpan2 = new TextAppearanceSpan(context, color);
                spannableString.setSpan(textAppearanceSpan2,
                        indexOf2,
                        spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                // Without title2 this falls back to the same three-part split as setOneTextColor,
                // colouring only the final character again.
                TextAppearanceSpan textAppearanceSpan3 = new TextAppearanceSpan(context, defColor);
                spannableString.setSpan(textAppearanceSpan3,
                        indexOf + 1, Math.max(indexOf + 1, spannableString.length()-1),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                TextAppearanceSpan textAppearanceSpan2 = new TextAppearanceSpan(context, color);
                spannableString.setSpan(textAppearanceSpan2,
                        spannableString.length()-1,
                        spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            promptTxt.setText(spannableString,TextView.BufferType.SPANNABLE);
        }else {
            promptTxt.setText(value);
        }
    }
    public static void setTextSizeSpan(Context mContext, TextView tvMsg, String text ,String tag,float f) {
        if (text.contains(tag)) {


            SpannableString spannableString = new SpannableString(text);
            AbsoluteSizeSpan foregroundColorSpan=new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,f));
            // The +1 starts the size span after the first character of tag, so a one-character tag
            // keeps its own size; with "12.50" and tag "." only "50" is resized.
            int start = text.indexOf(tag)+1;
            int end = text.length();
            if(start<end) {
                spannableString.setSpan(foregroundColorSpan, start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvMsg.setText(spannableString);
        }else{
            tvMsg.setText(text);
        }
    }
    public static void setTextSizeSpanContainTag(Context mContext, TextView tvMsg, String text ,String tag,float f) {
        if (text.contains(tag)) {


            SpannableString spannableString = new SpannableString(text);
            AbsoluteSizeSpan foregroundColorSpan=new AbsoluteSizeSpan(SizeUtils.dp2px(f));
            // Starts at the match itself, so the tag is resized too; the size comes from
            // SizeUtils.dp2px rather than DensityUtil.
            int start = text.indexOf(tag);
            int end = text.length();
            if(start<end) {
                spannableString.setSpan(foregroundColorSpan, start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvMsg.setText(spannableString);
        }else{
            tvMsg.setText(text);
        }
    }

    /**
     * 15位和18位身份证号码的正则表达式
     */
    private static final String regIdCard="^\\d{15}$|^\\d{17}[0-9Xx]$";

    public static boolean isIdCardNum(String idCardNum){
        // String.matches is called on the argument, so a null number throws NullPointerException
        // rather than returning false.
        if(!idCardNum.matches(regIdCard)){
            return false;
        }
        return true;
    }
    public static String getStarMobile(String mobile){
        if(!TextUtils.isEmpty(mobile)){
            if(mobile.length()>=11){
                // Keeps the first three characters and everything from index 7, so "13812345678"
                // becomes "138****5678"; longer input keeps its extra trailing characters.
                return mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
            }else {
                return mobile;
            }
        }
        return "";
    }
    public static String getStarName(String name){
        if(!TextUtils.isEmpty(name)){
            if(name.length()>=2){
                // Masks via String.replace with the first character as target, so every occurrence
                // of that character becomes "*", not only the leading one.
                return  name.replace(name.substring(0, 1), "*");
            }else {
                return name;
            }
        }
        return "";
    }
    public static String getStarCard(String card){
        if(!TextUtils.isEmpty(card)){
            if(card.length()>=3){
                // replaceFirst treats its first argument as a regular expression, and the result
                // is then cut back to the original length with its last character replaced by "*".
                // For "123456" this gives "*2345*".
                String s = card.replaceFirst(card.substring(0, 1), "*");
                return s.substring(0,card.length()-1)+"*";
            }else {
                return card;
            }
        }
        return "";
    }



    /**
     * Accepts 11 digits: a three-digit prefix from the listed 13x, 14x, 15x, 17x and 18x groups
     * followed by 8 digits.
     */
    public static final String REGEX_MOBILE = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";

    /**
     * 简单地判断手机号码是否合法
     */
    public static boolean isMobile(String regexMobileNo) {

        return Pattern.matches(REGEX_MOBILE, regexMobileNo);

    }

    public static SpannableString getImageSpan(String text, Drawable d, String type) {
        // The image replaces the first character of type+text, so type normally holds a
        // placeholder for it. The combined string must not be empty when d is given, since the
        // span covers index 0 to 1.
        SpannableString spanText=  new SpannableString(type+text);
        if (d != null){
            // ImageSpan draws the drawable within its bounds, so these are set to its intrinsic
            // size; unset bounds would draw nothing visible.
            d.setBounds(0, 0, d.getIntrinsicWidth(),
                    d.getIntrinsicHeight());
            spanText.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }
}
