/*
 * Shows a bottom-sheet dialog for editing one sale line and then runs the online-payment step that
 * follows a saved order. A createDialog overload must run first. It builds the presenter and a
 * two-page pager: page 0 is the product editor and page 1 is a weight/tare counter, and they share
 * the keyboard view and the form_weight/form_tare strings. When an order is saved,
 * showSaleOrderDialog either opens the sales detail screen or asks the presenter for a payment
 * code. Once returnSellPayResult receives that code, a QR dialog appears and a once-per-second
 * timer polls the payment status until it is paid, the polling gives up, or the dialog closes.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardCounterFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KeyboardHelperSaleCustomized {
    /**
     * Receives the edited or removed goods line when the keyboard dialog closes; calls are skipped
     * while it is null.
     */
    public KeyboardHelperSaleCustomized.OnClickListener onClickListener = null;
    private AppCompatActivity mContext;
    private KeyboardProductFragment productFragment;
    private KeyboardCounterFragment counterFragment;
    private NoScrollViewPager viewPager;
    private DialogPlus dialog;
    private DialogPlus payDialog;
    /**
     * Counter strings kept between the two pages: the weight and tare counter inputs seen when the
     * dialog opened, replaced by the counter page's confirmed input. They are written back onto
     * the goods item when the product page confirms.
     */
    private String form_weight,form_tare;
    /**
     * Position handed over by the product page when it switches to the counter, and passed back to
     * productFragment.touch when the counter returns.
     */
    private String position = "1";
    /**
     * Only the overload taking a boolean sets this, and it must be set before initDialog because
     * KeyboardProductFragment.newInstance reads it.
     */
    private boolean isBoardWhole = false;

    private SalesOrderActivityNewPresenter presenter;
    /**
     * Value sent as the query's times field. It starts at 1 and grows by one for each unpaid
     * answer, so the 100th unpaid answer (value 101) ends the polling.
     */
    private int realTime = 1;
    private Disposable timer;
    /**
     * Query built by showPayDialog; sellPayQuery does nothing until it exists.
     */
    private SellPayQueryParams queryParams;
    public KeyboardHelperSaleCustomized.OnSalesOrderSuccessListener onSalesOrderSuccessListener = null;

    public void setCustom(Customer customer) {
        if (productFragment != null) {
            productFragment.setCustom(customer);
        }
    }

    public void setBoardId(String boardId, String boardText) {
        if (productFragment != null) {
            productFragment.setBoardId(boardId, boardText);
        }
    }

    /**
     * Wraps the stock record in a new GoodsItem and opens in mode 0, taking the subtotal-edit flag
     * from the sales settings instead of from the caller.
     */
    public KeyboardHelperSaleCustomized createDialog(BaseActivity mContext, boolean isImageOmit, Stock stock, String boardId, String boardText, String from, String page) {
        presenter = new SalesOrderActivityNewPresenter(mContext, this);
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.init(stock);
        initDialog(mContext, isImageOmit, goodsItem, SalesSettingsUtils.Companion.isSubtotalsModified(), 0, boardId, boardText, from, page);
        return this;
    }

    public KeyboardHelperSaleCustomized createDialog(BaseActivity mContext, GoodsItem goodsItem, boolean subTotalModify , int mode, String boardId, String boardText, String from, String page, boolean b) {
        this.isBoardWhole = b;
        presenter = new SalesOrderActivityNewPresenter(mContext, this);
        initDialog(mContext, false, goodsItem, subTotalModify, mode, boardId, boardText, from, page);
        return this;
    }

    public KeyboardHelperSaleCustomized createDialog(BaseActivity mContext, GoodsItem goodsItem, boolean subTotalModify , int mode, String boardId, String boardText, String from, String page) {
        presenter = new SalesOrderActivityNewPresenter(mContext, this);
        initDialog(mContext, false, goodsItem, subTotalModify, mode, boardId, boardText, from, page);
        return this;
    }

    /**
     * Builds the pager, both fragments and the DialogPlus, but does not show it; show() does that.
     * Both pages' keyboard helpers wrap the same keyboard view. The XML layout depends on
     * isImageOmit.
     */
    private void initDialog(BaseActivity mContext, boolean isImageOmit, GoodsItem goodsItem, boolean subTotalModify , int mode, String boardId, String boardText, String from, String page) {
        this.mContext = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_sale_vp_new, null);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        KeyBoardView_Base mKeyboardView = (KeyBoardView_Base) view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base mKeyboardleHelper = new KeyboardHelper_Base(mContext, mKeyboardView);
        form_weight = goodsItem.getManyWeighCounter();
        form_tare = goodsItem.getManyTareCounter();
        productFragment = KeyboardProductFragment.newInstance(mContext, isImageOmit, goodsItem, subTotalModify, mode, boardId, boardText, from, page, isBoardWhole);
        if(isImageOmit){
            mKeyboardleHelper.setXml(R.xml.keyboard_sale_single);
        }else{
            mKeyboardleHelper.setXml(R.xml.keyboardnumber);
        }
        productFragment.setKeyboardHelper(mKeyboardleHelper);
        productFragment.setOnClickListener(new KeyboardProductFragment.OnClickListener() {
            @Override
            public void onConfirm(GoodsItem goodsItem) {
                // The dialog is dismissed even when no listener is set, but counters are adjusted
                // only when there is one.
                dialog.dismiss();
                if (onClickListener != null) {
                    // A change flag set on the product page means the stored counter no longer
                    // matches the value, so the counter is cleared to null. Otherwise the string
                    // captured when the dialog opened, or confirmed on the counter page, is
                    // restored.
                    if(goodsItem.isManyTareChange()) {
                        goodsItem.setManyTareCounter(null);
                    } else {
                        goodsItem.setManyTareCounter(form_tare);
                    }
                    if(goodsItem.isManyWeighChange()){
                        goodsItem.setManyWeighCounter(null);
                    } else {
                        goodsItem.setManyWeighCounter(form_weight);
                    }


                    onClickListener.onConfirm(goodsItem);
                }
            }

            @Override
            public void onSaveOrder(SalesOrderParams params) {
                // The keyboard dialog closes before the order is sent; the result then arrives
                // through showSaleOrderDialog.
                setDismiss();
                presenter.saveOrder(params);
            }


            @Override
            public void saveStockChange(StockChangeSaveParams params) {
                presenter.saveStockChange(params);
            }

            @Override
            public void toCounter(Integer counterType, String qty, String f_position) {
                position = f_position;
                // 0: weight counter, 1: tare counter
                switch (counterType) {
                    case 0:
                        if (!TextUtils.isEmpty(qty)) {
                            form_weight = qty;
                        }
                        if(!TextUtils.isEmpty(form_weight)){
                            counterFragment.setTag(form_weight, counterType);
                        } else {
                            if(NumberUtils.toDouble(goodsItem.getWeight()) > 0){
                                counterFragment.setTag(NumberUtil.numberDeal2(goodsItem.getWeight()), counterType);
                            } else{
                                counterFragment.setTag("", counterType);
                            }
                        }

                        break;
                    case 1:
                        if (!TextUtils.isEmpty(qty)) {
                            form_tare = qty;
                        }
                        if(!TextUtils.isEmpty(form_tare)){
                            counterFragment.setTag(form_tare, counterType);
                        } else {
                            if(NumberUtils.toDouble(goodsItem.getTare()) > 0){
                                counterFragment.setTag(NumberUtil.numberDeal2(goodsItem.getTare()), counterType);
                            }else{
                                counterFragment.setTag("", counterType);
                            }
                        }

                        break;
                }
                // Switching to page 1 fires onPageSelected, which also calls
                // counterFragment.touch().
                viewPager.setCurrentItem(1);
            }

            @Override
            public void remove(GoodsItem goodsItem) {
                // Both counters and change flags are reset before the item goes to the listener,
                // so the removed line carries no counter state.
                if (onClickListener != null) {
                    goodsItem.setManyTareCounter(null);
                    goodsItem.setManyWeighCounter(null);
                    goodsItem.setManyWeighChange(false);
                    goodsItem.setManyTareChange(false);
                    onClickListener.remove(goodsItem);
                }
                dialog.dismiss();
            }
        });
        // Looks up the same keyboard_view id as above, so the counter page drives the same
        // keyboard widget through a second helper.
        KeyBoardView_Base mKeyboardView2 = (KeyBoardView_Base) view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base mKeyboardleHelper2 = new KeyboardHelper_Base(mContext, mKeyboardView2);
        counterFragment = new KeyboardCounterFragment();
        counterFragment.setKeyboardHelper(mKeyboardleHelper2);
        counterFragment.setOnClickListener(new KeyboardCounterFragment.OnClickListener() {
            @Override
            public void onConfirm(Integer counterType, String qty, String Disqty) {

                // qty is the raw counter input kept for later restoring; Disqty is the value shown
                // on the product page. The tag mark appears only when Disqty is above zero.
                // Clearing the change flag makes the product page's confirm write form_weight or
                // form_tare back instead of null.
                switch (counterType) {
                    case 0:

                        goodsItem.setManyWeighChange(false);
                        form_weight = qty;
                        productFragment.setWeight(Disqty);
                        productFragment.setTagWeightVisible(NumberUtils.toDouble(Disqty) > 0);
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:

                        goodsItem.setManyTareChange(false);
                        form_tare = qty;
                        productFragment.setTare(Disqty);
                        productFragment.setTagTareVisible(NumberUtils.toDouble(Disqty) > 0);
                        viewPager.setCurrentItem(0);
                        break;
                }

            }

            @Override

            public void toProduct() {
                // Going back to page 0 re-touches the field that opened the counter, using the
                // position saved by toCounter.
                viewPager.setCurrentItem(0);
                productFragment.touch(position);
            }

        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(productFragment);
        fragments.add(counterFragment);
        FragmentAdapter adapter = new FragmentAdapter(mContext.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeping both pages off-screen alive keeps each fragment's state while the user switches
        // between product and counter.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Both pages sit in one pager, so it is re-laid out on each page switch.
                viewPager.requestLayout();
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        counterFragment.touch();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Not cancelable, so only back (handled below) or the fl_cancel view closes the sheet.
        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialog) {
                        KeyboardHelperSaleCustomized.this.dialog.dismiss();
                    }
                })
                .setOnClickListener((dialog1, view1) -> {
                    if (view1.getId() == R.id.fl_cancel) {
                        dialog1.dismiss();
                    }
                })
                .create();
    }


    /**
     * The success listener is notified before payment handling starts. Online payment is requested
     * only when the amount is non-zero, online pay is enabled and the pay type is "7" or "8". Pay
     * type "7" is sent as "3" and "8" as "10". For any other case, such as an amount of "0", the
     * detail screen opens at once, with a null sellId passed as "".
     */
    public void showSaleOrderDialog(String sellId, String payType, String payAmount) {
        if (onSalesOrderSuccessListener != null) {
            onSalesOrderSuccessListener.onSuccess();
        }
        if (NumberUtils.toDouble(payAmount) != 0 && SystemSettingsUtils.isOnlinePay() && (("7".equals(payType)) || ("8".equals(payType)))) {
            SellPayParams p = new SellPayParams();
            p.setSell_id(sellId);
            p.setPay_type("7".equals(payType) ? "3" : "10");
            presenter.sellPay(p, payAmount, payType);
        } else {
            SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sellId) ? "" : sellId);
        }
    }


    /**
     * If the payment response lacks a code URL, this returns silently: no QR dialog appears and
     * the detail screen does not open.
     */
    public void returnSellPayResult(SellPayEntity model, String sellId, String payAmount, String payType) {
        if (model == null || model.getPay_data() == null || TextUtils.isEmpty(model.getPay_data().getCode_url())) {
            return;
        }
        showPayDialog(model.getPay_data().getCode_url(), model.getPay_id(), sellId, payAmount, payType);
    }

    /**
     * Each call inflates a new dialog and replaces payDialog, timer and queryParams. The dialog
     * cannot be cancelled, so it closes only through payment, timeout or a revoked order.
     */
    private void showPayDialog(String url, String payId, String sellId, String payAmount, String payType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pay_wx_dialog, null);
        TextView pay_to = view.findViewById(R.id.pay_to);
        TextView tvAmt = view.findViewById(R.id.pay_amt);
        ImageView ivQRCode = view.findViewById(R.id.pay_qr_code);
        TextView tvRemind = view.findViewById(R.id.tv_remind);
        SpanUtil.setOneTextColorAndSize(mContext, pay_to, String.format("向商家%s支付", SpUtils.getString("sp_company_name")), "家", "支", R.style.tvStyleFive, R.style.tvStyleSix);
        SpanUtil.setTextSizeSpan(mContext, tvAmt, String.format("¥%s", NumberUtils.toStringDecimal(payAmount)), "¥", 20);
        // The QR code is rendered at 500×500 pixels in black on white; if the bitmap is null, the
        // image view is left empty.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, 500, 500, "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE);
        if (bitmap != null) {
            ivQRCode.setImageBitmap(bitmap);
        }
        tvRemind.setText(String.format("请使用%s扫一扫支付", "7".equals(payType) ? "微信" : "支付宝"));//7==微信
        payDialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener((dialog1, view13) -> {
                    if (view13.getId() == R.id.cancel_order) {
                        showCancelOrderDialog(sellId);
                    }
                })
                .setOnDismissListener(dialog14 -> {
                    if (timer != null) {
                        timer.dispose();
                    }
                })
                .create();
        payDialog.show();
        queryParams = new SellPayQueryParams();
        queryParams.setPay_id(payId);
        queryParams.setSell_id(sellId);
        // The first tick fires at once, then one per second, for at most 200 ticks. The ticks run
        // on the io scheduler but are observed on the main thread, so each presenter query starts
        // from the main thread.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> sellPayQuery());
    }

    /**
     * 查询支付结果
     */
    private void sellPayQuery() {
        // Each tick sends the current realTime as the attempt count; the count only changes when
        // returnPayOrderResult sees an unpaid answer.
        if (queryParams != null) {
            queryParams.setTimes(realTime);
            presenter.sellPayQuery(queryParams);
        }
    }

    /**
     * A null model is ignored without counting as an attempt. A paid status stops the timer,
     * closes the QR dialog and opens the success detail screen. Any other status adds one to
     * realTime, and after 100 such answers the same close-and-open steps run without the payment
     * being confirmed.
     */
    public void returnPayOrderResult(SellPayQueryEntity model, String sellId) {
        if (model == null) {
            return;
        }
        //pay_status 1:已支付
        if ("1".equals(model.getPay_status())) {
            if (timer != null) {
                timer.dispose();
            }
            if (payDialog != null) {
                payDialog.dismiss();
            }
            SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sellId) ? "" : sellId);
        } else {
            realTime++;
            if (realTime > 100) {
                if (timer != null) {
                    timer.dispose();
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sellId) ? "" : sellId);
            }
        }
    }

    /**
     * 展示取消订单对话框
     */
    private void showCancelOrderDialog(String sellId) {
        // The revoke request goes out only on the positive button; the QR dialog and polling stay
        // active until returnRevokeOrderResult closes it.
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("确定取消订单？")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    //撤销订单操作
                    presenter.requestRevoke(sellId);
                })
                .negativeText("取消")
                .show();
    }

    /**
     * 订单撤销成功后，关闭支付二维码弹窗，并弹出销售详情页
     */
    public void returnRevokeOrderResult(String sellId) {

        // Dismissing the QR dialog also disposes the polling timer through its dismiss listener.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // This uses startActivity with false, not startActionForSuccess as the paid and timeout
        // paths do.
        SalesDetailActivity.startActivity(mContext, TextUtils.isEmpty(sellId) ? "" : sellId, false);
    }

    public void returnStockChangeResult(List<StockChangeProductParams> paramses) {
        // Requires a prior createDialog call, since productFragment is set only there.
        productFragment.returnStockChangeResult(paramses);
    }


    public void show() {
        // The soft keyboard is hidden before the sheet opens, so only the custom keyboard shows;
        // dialog exists only after createDialog.
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

    private void setDismiss() {
        // Guarded so it is a no-op when the dialog was never built or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnClickListener(KeyboardHelperSaleCustomized.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 销售下单成功
     */
    public interface OnSalesOrderSuccessListener {
        /**
         * Called by showSaleOrderDialog before it decides between online payment and the detail
         * screen.
         */
        void onSuccess();
    }

    public void setOnSalesOrderSuccessListener(KeyboardHelperSaleCustomized.OnSalesOrderSuccessListener onSalesOrderSuccessListener) {
        this.onSalesOrderSuccessListener = onSalesOrderSuccessListener;
    }

    public interface OnClickListener {

        /**
         * Called after the dialog is dismissed, with the weight and tare counters already set to
         * null or restored as described in initDialog.
         */
        void onConfirm(GoodsItem goodsItem);

        /**
         * Receives the item with both counters null and both change flags false.
         */
        void remove(GoodsItem goodsItem);
    }
}
