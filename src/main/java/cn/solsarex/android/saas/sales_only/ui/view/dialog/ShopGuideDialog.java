/*
 * Walks the user through four shop setup steps. Each step's title, colored content and image come
 * from parallel arrays indexed by mCurrentIndex. setUi redraws them together with a row of dot
 * indicators. The next button moves forward until the last step, where it closes the dialog and
 * calls Listener.onComplete; the close icon only closes. initRes must run before init, because
 * init calls setUi, which reads contentArr.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;

public class ShopGuideDialog extends DialogFragment {

    private View returnView;
    private ImageView mImgClose;
    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mImgGuide;
    private LinearLayout mViewIndicator;
    private TextView mTvNext;

    /**
     * Zero-based step index from 0 to 3. titleArr, contentArr and imgResArr must each hold four
     * entries so this index stays in range.
     */
    private int mCurrentIndex = 0;
    private String[] titleArr = new String[] {"第1步：完善店铺信息","第2步：上架商品","第3步：分享店铺","第4步：接单"};
    /**
     * Filled by initRes. The entries are null until then.
     */
    private SpannableString[] contentArr = new SpannableString[4];
    private int[] imgResArr = new int[] {R.mipmap.shop_guide1, R.mipmap.shop_guide2, R.mipmap.shop_guide3, R.mipmap.shop_guide4};

    /**
     * Takes no arguments; all the content comes from the fixed arrays.
     */
    public static ShopGuideDialog getInstance() {
        return new ShopGuideDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_shop_guide, container);

        initRes();
        init();
        return returnView;
    }

    private void initRes() {
        SpannableString s1 = new SpannableString("点击店铺设置 ：填写开店的必要信息");
        // Colors characters 0 to 5, because the end index 6 is exclusive. This covers the leading
        // action phrase before the colon. The same span is used for the second and third steps.
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#26ceb4")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        SpannableString s2 = new SpannableString("点击上架商品 ：在商品列表里选择商品进行编辑并上架");
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#26ceb4")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString s3 = new SpannableString("点击分享店铺 ：即可将您的多麦小店分享给微信好友、qq好友、朋友圈进行在线下单");
        s3.setSpan(new ForegroundColorSpan(Color.parseColor("#26ceb4")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The last step's text has no colored span.
        SpannableString s4 = new SpannableString("客户下单后，可接订单列表就能看到对应的订单,您只需点击接单按钮就能轻松接单啦");



        contentArr[0] = s1;
        contentArr[1] = s2;
        contentArr[2] = s3;
        contentArr[3] = s4;
    }

    private void init() {

        mImgClose = returnView.findViewById(R.id.img_close);
        mTvTitle = returnView.findViewById(R.id.tv_title);
        mTvContent = returnView.findViewById(R.id.tv_content);
        mImgGuide = returnView.findViewById(R.id.img_guide);
        mViewIndicator = returnView.findViewById(R.id.view_indicator);
        mTvNext = returnView.findViewById(R.id.tv_next);

        setUi();

        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDismiss();
            }
        });
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is the last step, so the button finishes there instead of moving
                // forward. Otherwise it increments the index and redraws.
                if (mCurrentIndex == 3) {
                    setDismiss();
                    // onComplete is called after the dismissal starts. Closing with the icon never
                    // triggers it.
                    if (mListener != null) mListener.onComplete();
                } else {
                    mCurrentIndex++;
                    setUi();
                }
            }
        });
    }

    private void setUi() {
        mTvTitle.setText(titleArr[mCurrentIndex]);
        mTvContent.setText(contentArr[mCurrentIndex]);
        mImgGuide.setImageResource(imgResArr[mCurrentIndex]);
        // The last step relabels the button from next to try now.
        if (mCurrentIndex == 3) {
            mTvNext.setText("立即体验");
        } else {
            mTvNext.setText("下一步");
        }

        //设置指示器
        mViewIndicator.removeAllViews();

        // 8 dp converted to pixels, used as both the width and the height of each dot.
        int size = DensityUtil.dip2px(getActivity(),8);

        // One dot per step. The dot at mCurrentIndex gets the selected background, so on index 1
        // the second dot is highlighted.
        for (int i = 0; i < 4; i++) {
            View view = new View(getActivity());
            if (i == mCurrentIndex) {
                view.setBackgroundResource(R.drawable.bg_indicator_select);
            } else {
                view.setBackgroundResource(R.drawable.bg_indicator_normal);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size,size);
            // Each dot, including the first, gets a 10 dp left margin.
            layoutParams.leftMargin = DensityUtil.dip2px(getActivity(),10);
            mViewIndicator.addView(view,layoutParams);
        }
    }

    private void setDismiss(){
        // Dismisses only when a dialog exists and is showing.
        if(getDialog() != null && getDialog().isShowing()){
            dismiss();
        }
    }

    private Listener mListener;

    public interface Listener {
        void onComplete();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
