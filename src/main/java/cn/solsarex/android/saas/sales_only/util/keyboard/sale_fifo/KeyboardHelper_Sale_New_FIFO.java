/*
 * Builds a bottom sheet holding a two-page pager: a product entry page at index 0 and a formula
 * counter page at index 1, each driven by its own keyboard helper. The helper keeps the current
 * weight and tare formulas in form_weight and form_tare. When the product page asks, it hands one
 * of them to the counter page, and when the counter page confirms, it writes the resulting sum
 * back to the product page. Confirm and remove on the product page close the sheet and pass the
 * item to the caller's listener. createDialog must run before show.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.ui.module.order.brevity.SalesBrevityGoodListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.view.NoScrollViewPager;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHelper_Sale_New_FIFO {

    private NoScrollViewPager viewPager;
    private KeyboardProductFragment productFragment;
    private KeyboardCounterFragment counterFragment;
    private DialogPlus dialog;
    private boolean isSelect = false;
    /**
     * Weight and tare formulas for this session. They are seeded from the item and replaced when
     * the counter page confirms or the product page passes a non-empty formula.
     */
    private String form_weight;
    private String form_tare;
    /**
     * Focus position reported by the product page when it opened the counter, handed back through
     * touch on return. It starts as "1".
     */
    private String position = "1";

    /**
     * Wraps the stock in a new GoodsItem, then delegates with the settings' subtotal flag and type
     * 0. A tare preset applies only when tare is enabled, tare copying is on and the stock is a
     * calibration or bulk kind. The tare is then set to the weight of the last item in the host's
     * product list, unless that list is empty or its last item is fixed multi-unit. Only the two
     * listed activity types are checked; any other host gets no preset tare.
     */
    public KeyboardHelper_Sale_New_FIFO createDialog(AppCompatActivity activity, Stock stock, String weighFocus, String tareFocus, String productInIfSelect,
                                                     String salePrice, String unitName) {
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.init(stock);
        if (SalesSettingsUtils.Companion.isOpenTare()
                && SalesSettingsUtils.Companion.isTareCopyLastWeight()
                && (TransformUtil.INSTANCE.isCalibration(stock.getIfFixed()) || TransformUtil.INSTANCE.isBulk(stock.getIfFixed()))) {
            if (activity instanceof GoodsListActivityNew) {
                GoodsListActivityNew goodsListActivityNew = (GoodsListActivityNew) activity;
                if (!goodsListActivityNew.getProductList().isEmpty()) {
                    GoodsItem goodsItemLast = (GoodsItem) goodsListActivityNew.getProductList().get(goodsListActivityNew.getProductList().size() - 1);
                    if (!TransformUtil.INSTANCE.isFixedMultiUnit(goodsItemLast.getIfFixed())) {
                        goodsItem.setTare(goodsItemLast.getWeight());
                    }
                }
            } else if (activity instanceof SalesBrevityGoodListActivity) {
                SalesBrevityGoodListActivity salesBrevityGoodListActivity = (SalesBrevityGoodListActivity) activity;
                if (!salesBrevityGoodListActivity.getProductList().isEmpty()) {
                    GoodsItem goodsItemLast = (GoodsItem) salesBrevityGoodListActivity.getProductList().get(salesBrevityGoodListActivity.getProductList().size() - 1);
                    if (!TransformUtil.INSTANCE.isFixedMultiUnit(goodsItemLast.getIfFixed())) {
                        goodsItem.setTare(goodsItemLast.getWeight());
                    }
                }
            }
        }
        return createDialog(activity, goodsItem, SalesSettingsUtils.Companion.isSubtotalsModified(), 0, weighFocus, tareFocus,
                productInIfSelect, salePrice, unitName);
    }

    /**
     * Host activity saved by createDialog and used by show() to hide the soft keyboard.
     */
    private AppCompatActivity mContext;

    public KeyboardHelper_Sale_New_FIFO createDialog(AppCompatActivity mContext, GoodsItem goodsItem, boolean subtotalsModified, int type,
                                                     String weighFocus, String tareFocus, String productInIfSelect,
                                                     String salePrice, String unitName) {
        this.mContext = mContext;
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_keyboard_sale_vp_new, null);
        viewPager = view.findViewById(R.id.viewPager);
        KeyBoardView_Base keyBoardView = view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base helper_base = new KeyboardHelper_Base(mContext, keyBoardView);

        this.form_weight = goodsItem.getManyWeighCounter();
        this.form_tare = goodsItem.getManyTareCounter();

        productFragment = KeyboardProductFragment.newInstance(goodsItem, isSelect, subtotalsModified, type, weighFocus,
                tareFocus, productInIfSelect, salePrice, unitName);
        productFragment.setKeyboardHelper(helper_base);
        productFragment.setOnClickListener(new KeyboardProductFragment.OnClickListener() {
            @Override
            public void onConfirm(GoodsItem bean) {
                // Closes the sheet first, then settles the stored formulas only if a listener is
                // set. A flagged tare or weigh change discards that formula (null); otherwise the
                // session's latest formula is kept.
                dialog.dismiss();
                if (onClickListener != null) {
                    if (bean.isManyTareChange()) {
                        bean.setManyTareCounter(null);
                    } else {
                        bean.setManyTareCounter(form_tare);
                    }
                    if (bean.isManyWeighChange()) {
                        bean.setManyWeighCounter(null);
                    } else {
                        bean.setManyWeighCounter(form_weight);
                    }
                    onClickListener.onConfirm(bean);
                }
            }

            // Remembers the caller's position, then picks the counter's starting text in this
            // order: a non-empty formula from the caller, which also replaces the stored one; then
            // the stored formula; then the item's weight or tare through numberDeal2 when above
            // zero; otherwise empty, which the counter shows as "0".
            @Override
            public void toCounter(Integer tag, String formula, String position) {
                KeyboardHelper_Sale_New_FIFO.this.position = position;
                switch (tag) {
                    case 0:
                        if (!TextUtils.isEmpty(formula)) {
                            form_weight = formula;
                        }
                        if (!TextUtils.isEmpty(form_weight)) {
                            counterFragment.setTag(form_weight, tag);
                        } else if (NumberUtils.toDouble(goodsItem.getWeight()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(goodsItem.getWeight()), tag);
                        } else {
                            counterFragment.setTag("", tag);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(formula)) {
                            form_tare = formula;
                        }
                        if (!TextUtils.isEmpty(form_tare)) {
                            counterFragment.setTag(form_tare, tag);
                        } else if (NumberUtils.toDouble(goodsItem.getTare()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(goodsItem.getTare()), tag);
                        } else {
                            counterFragment.setTag("", tag);
                        }
                        break;
                }
                // Moving to page 1 fires onPageSelected, which attaches the counter keyboard.
                viewPager.setCurrentItem(1);
            }

            @Override
            public void remove(GoodsItem bean) {
                // Clears both formulas and change flags before handing the item to the listener.
                // The sheet is dismissed whether or not a listener exists.
                if (onClickListener != null) {
                    bean.setManyTareCounter(null);
                    bean.setManyWeighCounter(null);
                    bean.setManyWeighChange(false);
                    bean.setManyTareChange(false);
                    onClickListener.remove(bean);
                }
                dialog.dismiss();
            }
        });

        // The counter helper wraps the same keyboard_view as the product helper;
        // KeyboardCounterFragment.touch loads its layout when page 1 is selected.
        KeyBoardView_Base counterKeyBoardView = view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base counterKeyboardHelper = new KeyboardHelper_Base(mContext, counterKeyBoardView);
        counterFragment = new KeyboardCounterFragment();
        counterFragment.setKeyboardHelper(counterKeyboardHelper);
        counterFragment.setOnClickListener(new KeyboardCounterFragment.OnClickListener() {
            // Clears the matching change flag on the captured goodsItem, keeps the formula for
            // reuse and pushes the sum to the product page. The tag view is shown only for a
            // positive sum: "2.5" shows it and "0" hides it. Control then returns to page 0.
            @Override
            public void onConfirm(Integer tag, String formula, String sum) {
                switch (tag) {
                    case 0:
                        goodsItem.setManyWeighChange(false);
                        form_weight = formula;
                        productFragment.setWeight(sum);
                        productFragment.setTagWeightVisible(NumberUtils.toDouble(sum) > 0);
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        goodsItem.setManyTareChange(false);
                        form_tare = formula;
                        productFragment.setTare(sum);
                        productFragment.setTagTareVisible(NumberUtils.toDouble(sum) > 0);
                        viewPager.setCurrentItem(0);
                        break;
                }
            }

            @Override
            public void toProduct() {
                // Returns to the product page and restores the focus position recorded by
                // toCounter.
                viewPager.setCurrentItem(0);
                productFragment.touch(position);
            }
        });

        // List order fixes the page indices used with setCurrentItem: 0 is the product page and 1
        // the counter.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(productFragment);
        fragmentList.add(counterFragment);
        FragmentAdapter adapter = new FragmentAdapter(this.mContext.getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(adapter);
        // Keeps every page alive off-screen, so the counter's views already exist when toCounter
        // calls setTag before page 1 is shown.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //加上这段代码，实现页面滑动的时候还能够再不同页面灵活调整高度
                viewPager.requestLayout();
                // Only page 1 needs work here, loading the counter key layout; page 0 does
                // nothing.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        counterFragment.touch();
                        break;
                }
            }
        });

        // The sheet sits at the bottom and is not cancelable. The back press and the iv_close view
        // both dismiss it.
        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in) //进入的动画
                .setOutAnimation(R.anim.actionsheet_dialog_out)//退出的动画
                .setCancelable(false)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialog) {
                        KeyboardHelper_Sale_New_FIFO.this.dialog.dismiss();
                    }
                })
                .setOnClickListener((dialog, view1) -> {
                    switch (view1.getId()) {
                        case R.id.iv_close:
                            dialog.dismiss();
                            break;
                    }
                })
                .create();

        return this;
    }

    /**
     * Hides the system soft keyboard so only the custom keyboard shows. Both mContext and dialog
     * are set by createDialog.
     */
    public void show() {
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

    /**
     * onConfirm receives the edited item with its formulas settled; remove receives it with
     * formulas and change flags cleared.
     */
    public interface OnClickListener {
        void onConfirm(GoodsItem bean);

        void remove(GoodsItem bean);
    }

    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
