/*
 * A text view that joins a list of text segments into one string and overlays clickable spans on
 * the segments flagged as clickable. Each clickable segment is drawn in a fixed color without
 * underline. Clicking it opens a web page chosen by the segment's type. `initView`, which the
 * attribute-set constructor calls, stores the context used to open pages and installs the movement
 * method that lets spans receive clicks.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.TextViewClickEntity;
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity;

import java.util.List;

public class TextCustomClick extends AppCompatTextView {

    private Context context;

    public TextCustomClick(Context context) {
        super(context);

    }

    public TextCustomClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextCustomClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }



    private void initView(Context context) {
        //获取上下文
        this.context = context;
        //去除点击后文字背景颜色
        setHighlightColor(getResources().getColor(android.R.color.transparent));
        //设置该方法后 点击添加的方法才能起作用
        setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * The list must be non-null; an empty list leaves the current text unchanged.
     */
    public void setTextView(List<TextViewClickEntity> text) {

        if (!text.isEmpty() && text.size() > 0) {
            int size = text.size();
            String str = "";
            for (TextViewClickEntity entity : text) {
                str = str + entity.getText();
            }
            SpannableString spannedString = new SpannableString(str);
            int selectStart = 0;
            int selectEnd = 0;
            // Offsets come from summed segment lengths. For segments of lengths 11, 5, 5 and 6
            // (total 27), a clickable segment at index 1 spans 11 to 16, and one at the last index
            // spans 27−6=21 to 27.
            for (int i = 0; i < text.size(); i++) {
                if (text.get(i).isClick()) {
                    if (i == 0) {
                        selectStart = 0;
                        selectEnd = selectStart + text.get(i).getText().length();
                    } else if (i < text.size() - 1) {
                        selectStart = 0;
                        for (int j = 0; j < i; j++) {
                            if (i - j >= 0) {
                                selectStart += text.get(j).getText().length();
                                selectEnd = selectStart + text.get(i).getText().length();
                            }
                        }
                    } else if (i == text.size() - 1) {
                        // The last segment is measured back from the end of the joined string
                        // rather than by summing the earlier segments.
                        selectStart = str.length() - text.get(i).getText().length();
                        selectEnd = str.length();
                    }


                    // Copied into an effectively final local so the anonymous span can capture the
                    // index.
                    int finalI = i;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.color_F40C0C));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            setClickPosition(text.get(finalI).getType());
                        }
                    };
                    // With `SPAN_EXCLUSIVE_EXCLUSIVE`, text inserted at either edge of the span is
                    // not made clickable.
                    spannedString.setSpan(clickableSpan, selectStart, selectEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(spannedString);
        }

    }

    //按类型打开用户协议或隐私政策页面
    private void setClickPosition(int type) {
        // Type 0 opens the agreement page and type 1 the privacy-policy page; any other type does
        // nothing.
        switch (type) {
            case 0:
                WebViewActivity.Companion.start(context, R.style.AppTheme, "https://www.saas-vendor.example/agreement.html", "用户协议", false);
                break;
            case 1:
                WebViewActivity.Companion.start(context, R.style.AppTheme, Constant.HOME_PRIVACY_POLICY_URL, "隐私政策", false);
                break;
        }


    }

}
