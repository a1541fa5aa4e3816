/*
 * Builds a bottom-sheet dialog with two pages in a ViewPager: a product entry page and a counter
 * keypad page that edits weight or tare. The two pages swap values through the form_weight,
 * form_tare and position fields. Confirming on the product page closes the dialog and passes the
 * order to the presenter. The presenter then reports back through showSaleOrderDialog and the
 * other return methods. For online payment this class shows a QR code dialog and polls the payment
 * status once a second. Polling ends when the order is paid, a limit is reached, the order is
 * revoked or the dialog is dismissed. Call createDialog before show and before the presenter
 * callbacks, because they use the fragments, dialog and presenter it creates.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity;
import cn.solsarex.android.saas.sales_only.entity.SellPayParams;
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity;
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNewPresenter;
import cn.solsarex.android.saas.sales_only.ui.view.NoScrollViewPager;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 单规格商品工具
 */
public class KeyboardHelper_Sale_Single_New {

    /**
     * Host activity used to inflate views, build dialogs, create the presenter and start the sale
     * detail screen.
     */
    private BaseActivity goodsListActivityNew;

    private DialogPlus dialog;
    private KeyboardProductSingleFragment productFragment;
    private KeyboardCounterSingleFragment counterFragment;

    private NoScrollViewPager viewPager;
    public OnClickListener onClickListener = null;
    /**
     * Last raw weight result. The product page's toCounter writes it only when its result is
     * non-empty. The counter's confirm always overwrites it, even with an empty value. It takes
     * precedence over the good's own weight when the counter is seeded.
     */
    private String form_weight;
    /**
     * Same role as form_weight, but for tare (counter type 1).
     */
    private String form_tare;
    private SalesOrderActivityNewPresenter presenter;
    public OnSalesOrderSuccessListener onSalesOrderSuccessListener = null;

    private DialogPlus payDialog;
    /**
     * Polling subscription for the payment status. It is disposed when the order is paid, when the
     * attempt limit is reached, or when the pay dialog is dismissed.
     */
    private Disposable timer;
    /**
     * Attempt number sent with each status query. It starts at 1 and goes up by one for each
     * unpaid reply.
     */
    private int realTime = 1;
    /**
     * Built fresh for each pay dialog. Until the first one exists it is null, and sellPayQuery
     * does nothing.
     */
    private SellPayQueryParams queryParams;

    /**
     * Value the product page gives when it switches to the counter. It is handed back to
     * productFragment.touch when the counter returns through toProduct.
     */
    private String position = "1";

    /**
     * Does nothing until createDialog has created the product fragment.
     */
    public void setCustom(Customer customer) {
        if (productFragment != null) {
            productFragment.setCustom(customer);
        }
    }

    /**
     * Forwards the board and container numbers to the product page; it is also a no-op before
     * createDialog.
     */
    public void setBoardId(String board_id, String realBoardContainerNo) {
        if (productFragment != null) {
            productFragment.setBoardId(board_id, realBoardContainerNo);
        }
    }

    /**
     * 构建实例对象
     *
     * @param goods    商品
     * @param goodList 商品集合
     * @param sellId   销售单号
     */
    public KeyboardHelper_Sale_Single_New createDialog(BaseActivity activity, Stock goods, List<GoodsItem> goodList, String sellId, String purchaseAcceptContainerNo) {

        // The first entry in goodList that GoodUtil.isSameGood matches is passed on as it is. With
        // no match, a new item is initialized from the stock.
        GoodsItem good = new GoodsItem();
        Boolean exist = false;
        //商品集合中有该商品则直接调商品，否则直接初始化一个商品
        for (int i = 0; i < goodList.size(); i++) {
            if (GoodUtil.isSameGood(goodList.get(i), goods)) {
                exist = true;
                good = goodList.get(i);
                break;
            }
        }
        if (!exist) {
            good.init(goods);
        }
        return createDialog(activity, good, sellId, purchaseAcceptContainerNo);
    }

    /**
     * The presenter is given this helper so that its results can come back through the return
     * methods below.
     */
    public KeyboardHelper_Sale_Single_New createDialog(BaseActivity activity, GoodsItem good, String sellId, String purchaseAcceptNo) {
        goodsListActivityNew = activity;
        presenter = new SalesOrderActivityNewPresenter(goodsListActivityNew, this);
        View view = LayoutInflater.from(goodsListActivityNew).inflate(R.layout.view_keyboard_sale_vp_single_new, null);
        viewPager = view.findViewById(R.id.normalViewPager);
        //单数商品键盘
        KeyBoardView_Base goodKeyboardView = view.findViewById(R.id.keyboard_view);
        // Only the product page's keypad gets the keyboard_sale_single layout here.
        KeyboardHelper_Base goodKeyboardHelper = new KeyboardHelper_Base(goodsListActivityNew, goodKeyboardView);
        goodKeyboardHelper.setXml(R.xml.keyboard_sale_single);
        productFragment = KeyboardProductSingleFragment.newInstance(good, goodsListActivityNew, sellId, purchaseAcceptNo);
        productFragment.setKeyboardHelper(goodKeyboardHelper);
        productFragment.setOnClickListener(new KeyboardProductSingleFragment.OnClickListener() {
            @Override
            public void onConfirm(SalesOrderParams params) {
                // Closes the keyboard dialog first, then hands the order parameters to the
                // presenter to save.
                setDismiss();
                presenter.saveOrder(params);
            }

            @Override
            public void saveStockChange(StockChangeSaveParams params) {
                presenter.saveStockChange(params);
            }

            @Override
            public void toCounter(Integer type, String result, String po) {
                // Type 0 seeds the weight, type 1 the tare. A non-empty result replaces the stored
                // form value first. The stored value is then used if present. Otherwise the good's
                // own value is used, formatted by numberDeal2, if it is above zero. Failing both,
                // the tag is empty. Example: result "", no stored weight, good weight "2.5" gives
                // setTag(numberDeal2("2.5"), 0). Any other type sets no tag, but the counter page
                // still opens.
                position = po;
                switch (type) {
                    case 0:
                        if (!TextUtils.isEmpty(result)) {
                            form_weight = result;
                        }
                        if (!TextUtils.isEmpty(form_weight)) {
                            counterFragment.setTag(form_weight, type);
                        } else if (NumberUtils.toDouble(good.getWeight()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(good.getWeight()), type);
                        } else {
                            counterFragment.setTag("", type);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(result)) {
                            form_tare = result;
                        }
                        if (!TextUtils.isEmpty(form_tare)) {
                            counterFragment.setTag(form_tare, type);
                        } else if (NumberUtils.toDouble(good.getTare()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(good.getTare()), type);
                        } else {
                            counterFragment.setTag("", type);
                        }
                        break;
                }
                // Opening page 1 fires onPageSelected, which calls counterFragment.touch.
                viewPager.setCurrentItem(1);
            }
        });
        //计数键盘
        KeyBoardView_Base counterKeyboardView = view.findViewById(R.id.keyboard_view);
        final KeyboardHelper_Base counterKeyboardHelper = new KeyboardHelper_Base(goodsListActivityNew, counterKeyboardView);
        counterFragment = new KeyboardCounterSingleFragment();
        counterFragment.setKeyboardHelper(counterKeyboardHelper);
        counterFragment.setOnClickListener(new KeyboardCounterSingleFragment.OnClickListener() {
            @Override
            public void onConfirm(Integer type, String scanResult, String keyboardResult) {
                // The scan result is stored as the form value even when empty, so the next
                // toCounter may fall back to the good's value. The keypad result goes to the
                // product page. Its tag shows only when the value parses above zero: "0" hides it,
                // "1.2" shows it. Other types do nothing and stay on the counter page.
                switch (type) {
                    case 0:
                        form_weight = scanResult;
                        productFragment.setWeight(keyboardResult);
                        productFragment.setTagWeightVisible(NumberUtils.toDouble(keyboardResult) > 0 ? true : false);

                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        form_tare = scanResult;
                        productFragment.setTare(keyboardResult);
                        productFragment.setTagTareVisible(NumberUtils.toDouble(keyboardResult) > 0 ? true : false);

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

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(productFragment);
        fragmentList.add(counterFragment);
        FragmentAdapter adapter = new FragmentAdapter(goodsListActivityNew.getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both fragments alive while switching. The
        // listeners call both fragments directly.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.requestLayout();
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        counterFragment.touch();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Not cancelable, so outside taps do not close it. Back press and the ps_keyboard_system
        // button close it through setDismiss.
        dialog = DialogPlus.newDialog(goodsListActivityNew)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setOnBackPressListener(dialog -> setDismiss())
                .setBackgroundColorResId(goodsListActivityNew.getResources().getColor(R.color.color_transparent))
                .setOnClickListener((dialog, view1) -> {
                    switch (view1.getId()) {
                        case R.id.ps_keyboard_system:
                            setDismiss();
                            break;
                    }
                })
                .create();

        return this;
    }

    public void showSaleOrderDialog(String sellId, String payType, String price) {
        // The success listener is told first, whichever path follows.
        if (onSalesOrderSuccessListener != null) {
            onSalesOrderSuccessListener.onSuccess();
        }
        // Online payment runs only when the price is non-zero, the online-pay setting is on, and
        // payType is "7" or "8". "7" maps to pay type "3" and "8" to "10". Example: payType "8",
        // price "12.00" sends pay_type "10". Any other case opens the success detail screen, with
        // "" for an empty sellId.
        if (NumberUtils.toDouble(price) != 0 && SystemSettingsUtils.isOnlinePay() && ("7".equals(payType) || "8".equals(payType))) {
            SellPayParams params = new SellPayParams();
            params.setSell_id(sellId);
            params.setPay_type("7".equals(payType) ? "3" : "10");
            presenter.sellPay(params, price, payType);
        } else {
            SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(sellId) ? "" : sellId);
        }
    }

    public void returnSellPayResult(SellPayEntity result, String sellId, String price, String payType) {
        // The QR dialog opens only when the reply carries a non-empty code_url. Otherwise nothing
        // further happens here.
        if (result != null && result.getPay_data() != null && !TextUtils.isEmpty(result.getPay_data().getCode_url())) {
            showPayDialog(result.getPay_data().getCode_url(), result.getPay_id(), sellId, price, payType);
        }
    }

    private void showPayDialog(String codeUrl, String payId, String sellId, String price, String payType) {
        View dialogView = LayoutInflater.from(goodsListActivityNew).inflate(R.layout.layout_pay_wx_dialog, null);
        TextView tvTitle = dialogView.findViewById(R.id.pay_wx_title);
        TextView tvPrice = dialogView.findViewById(R.id.pay_wx_price);
        ImageView ivPic = dialogView.findViewById(R.id.pay_wx_pic);
        TextView tvType = dialogView.findViewById(R.id.pay_wx_type);
        SpanUtil.setOneTextColorAndSize(goodsListActivityNew, tvTitle
                , String.format("向商家%s支付", SpUtils.getString("sp_company_name")), "家", "支", R.style.tvStyleFive, R.style.tvStyleSix);
        SpanUtil.setTextSizeSpan(goodsListActivityNew, tvPrice, String.format("¥%s", NumberUtils.toStringDecimal(price)), "¥", 20f);

        //订单二维码
        Bitmap qrcodeBitmap = QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500,
                "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        if (qrcodeBitmap != null) {
            ivPic.setImageBitmap(qrcodeBitmap);
        }
        // Pay type "7" gets the first label; every other value gets the second.
        tvType.setText(String.format("请使用%s扫一扫支付", "7".equals(payType) ? "微信" : "支付宝"));

        // Not cancelable. It closes on payment, on reaching the limit, or after a confirmed
        // revoke. Its dismiss listener stops polling.
        payDialog = DialogPlus.newDialog(goodsListActivityNew)
                .setContentHolder(new ViewHolder(dialogView))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(goodsListActivityNew.getResources().getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener((dialog1, v) -> {
                    switch (v.getId()) {
                        case R.id.pay_wx_revoke:
                            showCancelOrderDialog(sellId);
                            break;
                    }
                })
                .setOnDismissListener(dialog1 -> {
                    if (timer != null) {
                        timer.dispose();
                    }
                })
                .create();
        payDialog.show();

        queryParams = new SellPayQueryParams();
        queryParams.setPay_id(payId);
        queryParams.setSell_id(sellId);
        // The first tick fires at once, then one per second, up to 200 ticks, delivered on the
        // main thread. Each tick sends a query without waiting for the previous reply. Example: if
        // every reply is unpaid, the 100th reply raises realTime to 101 and polling stops after
        // about 100 seconds, before the tick cap.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    sellPayQuery();
                });
    }

    private void sellPayQuery() {
        if (queryParams != null) {
            // Sends the current attempt number with the query.
            queryParams.setTimes(realTime);
            presenter.sellPayQuery(queryParams);
        }
    }

    public void returnPayOrderResult(SellPayQueryEntity result, String sellId) {
        // A null reply is ignored and is not counted as an attempt.
        if (result != null) {
            // Status "1" means paid. Polling stops, the pay dialog closes and the success detail
            // screen opens.
            if ("1".equals(result.getPay_status())) {
                if (timer != null) {
                    timer.dispose();
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(sellId) ? "" : sellId);
            } else {
                realTime++;
                // Past 100 unpaid replies this takes the same steps as the paid branch, success
                // screen included.
                if (realTime > 100) {
                    if (timer != null) {
                        timer.dispose();
                    }
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(sellId) ? "" : sellId);
                }
            }

        }
    }

    /**
     * Only the positive button sends the revoke request. The pay dialog stays open until
     * returnRevokeOrderResult.
     */
    private void showCancelOrderDialog(final String sellId) {
        new MaterialDialog.Builder(goodsListActivityNew)
                .title("温馨提示")
                .content("确定取消订单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    presenter.requestRevoke(sellId);
                }).show();
    }

    /**
     * Closing the pay dialog also stops polling through its dismiss listener. This path then opens
     * the plain detail screen with false, not the success screen.
     */
    public void returnRevokeOrderResult(String sellId) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        SalesDetailActivity.startActivity(goodsListActivityNew, TextUtils.isEmpty(sellId) ? "" : sellId, false);
    }

    /**
     * Uses productFragment without a check, so createDialog must have run.
     */
    public void returnStockChangeResult(List<StockChangeProductParams> params) {
        productFragment.returnStockChangeResult(params);
    }

    /**
     * 弹框打开
     */
    public void show() {
        // The system soft keyboard is hidden before the dialog, which carries its own keypad, is
        // shown.
        KeyboardHelper_Base.hideSoftKeyboard(goodsListActivityNew);
        dialog.show();
    }

    /**
     * 弹框关闭
     */
    private void setDismiss() {
        // The guard makes repeated calls harmless. Confirm, back press and the system-keyboard
        // button all call this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置点击事件的回调接口
     */

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnSalesOrderSuccessListener(OnSalesOrderSuccessListener onSalesOrderSuccessListener) {
        this.onSalesOrderSuccessListener = onSalesOrderSuccessListener;
    }

    /**
     * 确定之后的回调事件
     */
    public interface OnClickListener {
        void onComfirm(GoodsItem good);

    }

    /**
     * Called at the start of showSaleOrderDialog, before any payment or navigation.
     */
    public interface OnSalesOrderSuccessListener {
        void onSuccess();
    }
}
