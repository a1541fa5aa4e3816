/*
 * Builds a bottom-sheet dialog for entering a sale item, with a product page and a multi-step
 * counter page inside a non-swipeable pager. The product page opens the counter through toCounter.
 * The counter evaluates a weight or tare expression and sends the total back through setWeight or
 * setTare. The expression strings live in form_weight and form_tare while the dialog is open, and
 * are copied onto the item on confirm unless a change flag says otherwise. A createDialog overload
 * must run before show, since the dialog and both fragments are only assigned there.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale;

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

public class KeyboardHelper_Sale_New {

    /** 上下文对象 */
    private AppCompatActivity mContext;
    /** 弹出框 */
    private DialogPlus dialog;

    private NoScrollViewPager viewPager;
    private KeyboardProductFragment productFragment;
    private KeyboardCounterFragment counterFragment;

    /**
     * Expression for multi-weighing. It is seeded from the item and replaced by counter
     * confirmations or by non-empty text from the product page.
     */
    private String form_weight;
    /**
     * Same role as form_weight, for tare.
     */
    private String form_tare;

    private Boolean is_select = false;

    public Boolean getIs_select() {
        return is_select;
    }
    /**
     * Product-page position received in toCounter and passed back to productFragment.touch when
     * the user returns from the counter page.
     */
    private String position = "1";

    /**
     * Only forwards once createDialog has built productFragment; earlier calls are dropped.
     */
    public void setBoardId(String id, String tag) {
        if (productFragment != null)
            productFragment.setBoardId(id, tag);
    }

    /**
     * Wraps a Stock in a new GoodsItem and may preset its tare. It then delegates with type 0,
     * tare changes disallowed, and subtotal editing taken from SalesSettingsUtils.
     */
    public KeyboardHelper_Sale_New createDialog(
            AppCompatActivity context,
            Stock good,
            String positiveText,
            String negativeText,
            String message_modify,
            String message_movein,
            String message_callteam
    ) {
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.init(good);

        // 开启去皮且沿用上次重量时，取列表最后一个商品的重量作为皮重
        if (SalesSettingsUtils.Companion.isOpenTare() && SalesSettingsUtils.Companion.isTareCopyLastWeight() && (
                TransformUtil.INSTANCE.isCalibration(good.getIfFixed())
                        || TransformUtil.INSTANCE.isBulk(good.getIfFixed()))) {
            // The previous weight is copied only when the host is one of these two list
            // activities, its list is not empty, and the last item is not a fixed multi-unit
            // product; otherwise the tare set by init(good) stays.
            if (context instanceof GoodsListActivityNew) {
                GoodsListActivityNew goodsListActivityNew = (GoodsListActivityNew) context;
                if (!goodsListActivityNew.getProductList().isEmpty()) {
                    GoodsItem lastGoodsItem = goodsListActivityNew.getProductList().get(goodsListActivityNew.getProductList().size() - 1);
                    if (!TransformUtil.INSTANCE.isFixedMultiUnit(lastGoodsItem.getIfFixed())) {
                        goodsItem.setTare(lastGoodsItem.getWeight());
                    }
                }
            }  else if (context instanceof SalesBrevityGoodListActivity) {
                SalesBrevityGoodListActivity salesBrevityGoodListActivity = (SalesBrevityGoodListActivity) context;
                if (!salesBrevityGoodListActivity.getProductList().isEmpty()) {
                    GoodsItem lastGoodsItem = salesBrevityGoodListActivity.getProductList().get(salesBrevityGoodListActivity.getProductList().size() - 1);
                    if (!TransformUtil.INSTANCE.isFixedMultiUnit(lastGoodsItem.getIfFixed())) {
                        goodsItem.setTare(lastGoodsItem.getWeight());
                    }
                }
            }
        }

        return createDialog(context, goodsItem, SalesSettingsUtils.Companion.isSubtotalsModified(),0, positiveText, negativeText,message_modify,message_movein,false,message_callteam);
    }

    /**
     * Same as the full overload with can_tare_change set to false.
     */
    public KeyboardHelper_Sale_New createDialog(
            AppCompatActivity context,
            GoodsItem good,
            boolean isCanChange,
            int type,
            String positiveText,
            String negativeText,
            String message_modify,
            String message_movein,
            String message_callteam
    ) {
        return createDialog(context,good,isCanChange,type,positiveText,negativeText,message_modify,message_movein,false,message_callteam);
    }

    public KeyboardHelper_Sale_New createDialog(
            AppCompatActivity context,
            GoodsItem good,
            boolean isCanChange,
            int type,
            String positiveText,
            String negativeText,
            String message_modify,
            String message_movein,
            boolean can_tare_change,
            String message_callteam
    ){
        // Every call rebuilds the pager, both fragments and the dialog, replacing any earlier ones
        // held in the fields.
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_sale_vp_new, null);
        viewPager = view.findViewById(R.id.viewPager);
        KeyBoardView_Base keyBoardView = view.findViewById(R.id.keyboard_view);
        // Both helpers wrap the view found by the same keyboard_view id, so the two fragments
        // drive one keyboard view, and the counter page re-points it in its touch().
        KeyboardHelper_Base helper_base = new KeyboardHelper_Base(context, keyBoardView);

        // Starts from the expressions already stored on the item, so reopening it restores the
        // earlier counters.
        form_weight = good.getManyWeighCounter();
        form_tare = good.getManyTareCounter();

        productFragment = KeyboardProductFragment.newInstance(good,is_select,isCanChange,type,positiveText,negativeText,message_modify,message_movein,can_tare_change,message_callteam);
        productFragment.setKeyboardHelper(helper_base);
        productFragment.setOnClickListener(new KeyboardProductFragment.OnClickListener() {
            @Override
            public void onConfirm(GoodsItem goodsItem) {
                // The dialog closes even when no listener is set.
                dialog.dismiss();
                if(onClickListener != null){
                    // The counter's onConfirm clears these flags on good. A flag still set here
                    // drops the stored expression; otherwise the latest form_tare or form_weight
                    // is saved onto the item.
                    if(goodsItem.isManyTareChange()){
                        goodsItem.setManyTareCounter(null);
                    }else{
                        goodsItem.setManyTareCounter(form_tare);
                    }


                    if(goodsItem.isManyWeighChange()){
                        goodsItem.setManyWeighCounter(null);
                    }else{
                        goodsItem.setManyWeighCounter(form_weight);
                    }
                    onClickListener.onConfirm(goodsItem);
                }
            }

            @Override
            public void toCounter(Integer tag, String text,String position) {
                // Tag 0 opens the counter for weight and tag 1 for tare. Non-empty text from the
                // product page replaces the stored expression. With none stored, the counter
                // starts from the item's positive value formatted by numberDeal2, or else empty.
                // Example: no weight expression and a weight of 1.5 opens the counter with that
                // weight as a single term.
                KeyboardHelper_Sale_New.this.position = position;
                switch (tag){
                    case 0:
                        if(!TextUtils.isEmpty(text)){
                            form_weight = text;
                        }

                        if(!TextUtils.isEmpty(form_weight)){
                            // setTag writes into the counter fragment's views; the offscreen page
                            // limit set below keeps that page created while page 0 is showing.
                            counterFragment.setTag(form_weight,tag);
                        }else{
                            if(NumberUtils.toDouble(good.getWeight()) > 0){
                                counterFragment.setTag(NumberUtil.numberDeal2(good.getWeight()),tag);
                            }else{
                                counterFragment.setTag("",tag);
                            }
                        }
                        break;
                    case 1:
                        if(!TextUtils.isEmpty(text)){
                            form_tare = text;
                        }
                        if(!TextUtils.isEmpty(form_tare)){
                            counterFragment.setTag(form_tare,tag);
                        }else{
                            if(NumberUtils.toDouble(good.getTare()) > 0){
                                counterFragment.setTag(NumberUtil.numberDeal2(good.getTare()),tag);
                            }else{
                                counterFragment.setTag("",tag);
                            }
                        }
                        break;
                }
                // Any other tag still switches pages but leaves the counter contents unchanged.
                viewPager.setCurrentItem(1);
            }

            @Override
            public void remove(GoodsItem item) {
                if(onClickListener != null){
                    // Counters and both flags are cleared before the item is handed over, so a
                    // removed item carries no leftover expressions.
                    item.setManyTareCounter(null);
                    item.setManyWeighCounter(null);
                    item.setManyWeighChange(false);
                    item.setManyTareChange(false);

                    onClickListener.remove(item);
                }
                // Dismissed whether or not a listener is set.
                dialog.dismiss();
            }

        });

        KeyBoardView_Base keyBoardView_counter = view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base helper_base_counter = new KeyboardHelper_Base(context, keyBoardView_counter);
        counterFragment = new KeyboardCounterFragment();
        counterFragment.setKeyboardHelper(helper_base_counter);
        counterFragment.setOnClickListener(new KeyboardCounterFragment.OnClickListener() {
            @Override
            public void onConfirm(Integer tag, String text, String sum) {
                // Clearing the change flag lets the product confirm keep form_weight or form_tare
                // on the item. The total goes into the product page, whose tag is shown only for a
                // total above zero; a sum of "0.00" hides it.
                switch (tag){

                    case 0:
                        good.setManyWeighChange(false);
                        form_weight = text;
                        productFragment.setWeight(sum);
                        productFragment.setTagWeightVisible(NumberUtils.toDouble(sum) > 0);
                        viewPager.setCurrentItem(0);

                        break;
                    case 1:

                        good.setManyTareChange(false);
                        form_tare = text;
                        productFragment.setTare(sum);
                        productFragment.setTagTareVisible(NumberUtils.toDouble(sum) > 0);
                        viewPager.setCurrentItem(0);
                        break;
                }
            }

            @Override
            public void toProduct() {
                viewPager.setCurrentItem(0);
                productFragment.touch(position);
            }
        });


        List<Fragment> fragments = new ArrayList<>();
        fragments.add(productFragment);
        fragments.add(counterFragment);

        FragmentAdapter pagerAdapter = new FragmentAdapter(mContext.getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page alive lets toCounter call counterFragment.setTag on views that
        // already exist.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Selecting page 1 calls counterFragment.touch to load the counter key layout;
                // selecting page 0 does nothing here.
                viewPager.requestLayout();
                switch (position){
                    case 0:
                        break;
                    case 1:
                        counterFragment.touch();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0){

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2){
            }
        });

        // Outside taps do not close the sheet because it is not cancelable; back press and
        // bt_cancel dismiss it directly, without calling confirm or remove.
        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialog.dismiss();
                    }
                })
                .setOnClickListener((dialog, view1) -> {
                    switch (view1.getId()){
                        case R.id.bt_cancel:
                            dialog.dismiss();
                            break;
                    }
                })
                .create();
        return this;
    }

    /**
     * 弹出键盘
     */
    public void show(){
        // Hides any open system soft keyboard before showing, since input here comes from the
        // custom keyboard view.
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

    /**
     * onConfirm gets the edited item with its counter expressions settled; remove gets the item
     * with counters and change flags cleared.
     */
    public interface OnClickListener{
        void onConfirm(GoodsItem goodsItem);
        void remove(GoodsItem goodsItem);
    }
    /**
     * 设置选择回调函数
     *
     * @param onClickListener
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
