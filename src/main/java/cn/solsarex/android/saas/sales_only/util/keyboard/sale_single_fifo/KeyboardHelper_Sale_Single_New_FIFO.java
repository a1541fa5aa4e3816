/*
 * Builds and drives a bottom-sheet sale dialog for one product, then carries the saved order
 * through an optional QR-code payment. createDialog places a product page and a counter page in a
 * ViewPager above a keyboard view. The product page opens the counter page for weight or tare, and
 * the counter's confirmed total is written back to the product page. The product page's
 * confirmation closes the sheet and sends the order to SalesOrderActivityNewPresenter, which is
 * built with this helper; showSaleOrderDialog and the return* methods continue the flow when
 * results arrive. For pay types "7" and "8" with online pay enabled, a QR dialog is shown and the
 * payment status is polled once a second until the order is paid, is revoked, or a poll limit is
 * reached.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo;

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

public class KeyboardHelper_Sale_Single_New_FIFO {

    private BaseActivity goodsListActivityNew;
    private SalesOrderActivityNewPresenter presenter;
    private DialogPlus dialog;
    private NoScrollViewPager viewPager;
    private KeyboardProductSingleFragment_FIFO productFragment;
    private KeyboardCounterSingleFragment_FIFO counterFragment;

    /**
     * Last weight and tare expressions given to or confirmed on the counter page. When the counter
     * page is reopened, these take precedence over the good's stored weight or tare.
     */
    private String form_weight;
    private String form_tare;
    /**
     * Value the product page hands over in toCounter and gets back through productFragment.touch
     * when the user returns; it starts as "1".
     */
    private String position = "1";

    private DialogPlus payDialog;

    private static final String SALES_ORDER_STATE_DEFAULT = "0";
    private static final String SALES_ORDER_STATE_DRAFT = "3";
    private static final String SALES_ORDER_STATE_PREPARE = "10";
    /**
     * Set in createDialog from the desk and stock settings.
     */
    private String state = "";

    /**
     * Reuses the first list item that GoodUtil.isSameGood matches with the stock, so that item's
     * existing data carries over. Otherwise a fresh GoodsItem is initialised from the stock. The
     * work is then delegated to the GoodsItem overload.
     */
    public KeyboardHelper_Sale_Single_New_FIFO createDialog(BaseActivity goodsListActivityNew,
                                                       Stock stock,
                                                       List<GoodsItem> goodsItemList,
                                                       String flat_type, String type) {
        GoodsItem goodsItem = new GoodsItem();
        Boolean result = false;
        for (int i = 0; i < goodsItemList.size(); i++) {
            if (GoodUtil.isSameGood(goodsItemList.get(i), stock)) {
                result = true;
                goodsItem = goodsItemList.get(i);
                break;
            }
        }
        if (!result) {
            goodsItem.init(stock);
        }
        return createDialog(goodsListActivityNew, goodsItem, flat_type, type);
    }

    /**
     * Must run before show() and every other method, because it sets the activity, presenter,
     * dialog and both fragments that they dereference.
     */
    public KeyboardHelper_Sale_Single_New_FIFO createDialog(BaseActivity goodsListActivityNew, GoodsItem good,
                                                       String flat_type, String type) {
        this.goodsListActivityNew = goodsListActivityNew;
        presenter = new SalesOrderActivityNewPresenter(goodsListActivityNew, this);
        String desk_set = SpUtils.getString("sp_desk_set");
        String stock_set = SpUtils.getString("sp_stock_set");

        // desk_set "0" decides first, then stock_set "0" gives draft, and anything else gives
        // prepare. For example desk "1" with stock "0" gives "3".
        if (desk_set.equals("0")) {
            state = SALES_ORDER_STATE_DEFAULT;
        } else if (stock_set.equals("0")) {
            state = SALES_ORDER_STATE_DRAFT;
        } else {
            state = SALES_ORDER_STATE_PREPARE;
        }

        View view = LayoutInflater.from(goodsListActivityNew).inflate(R.layout.view_keyboard_sale_vp_single_new, null);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_keyboard);

        KeyBoardView_Base keyBoardView = view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base helper_base = new KeyboardHelper_Base(goodsListActivityNew, keyBoardView);
        helper_base.setXml(R.xml.keyboard_sale_single);
        productFragment = KeyboardProductSingleFragment_FIFO.newInstance(good, goodsListActivityNew, flat_type, type);
        productFragment.setKeyboardHelper(helper_base);
        productFragment.setOnClickListener(new KeyboardProductSingleFragment_FIFO.OnClickListener() {
            @Override
            public void onConfirm(SalesOrderParams salesOrderParams) {
                setDismiss();
                presenter.saveOrder(salesOrderParams);
            }

            @Override
            public void toCounter(Integer tag, String value, String position) {
                KeyboardHelper_Sale_Single_New_FIFO.this.position = position;
                switch (tag) {
                    case 0:
                        if (!TextUtils.isEmpty(value)) {
                            form_weight = value;
                        }
                        if (!TextUtils.isEmpty(form_weight)) {
                            counterFragment.setTag(form_weight, tag);
                        } else if (NumberUtils.toDouble(good.getWeight()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(good.getWeight()), tag);
                        } else {
                            counterFragment.setTag("", tag);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(value)) {
                            form_tare = value;
                        }
                        if (!TextUtils.isEmpty(form_tare)) {
                            counterFragment.setTag(form_tare, tag);
                        } else if (NumberUtils.toDouble(good.getTare()) > 0) {
                            counterFragment.setTag(NumberUtil.numberDeal2(good.getTare()), tag);
                        } else {
                            counterFragment.setTag("", tag);
                        }
                        break;
                }

                // Selecting page 1 fires onPageSelected, which binds the keyboard to the counter
                // input.
                viewPager.setCurrentItem(1);
            }

            @Override
            public void saveStockChange(StockChangeSaveParams stockChangeSaveParams) {
                presenter.saveStockChange(stockChangeSaveParams);
            }
        });

        KeyBoardView_Base keyBoardView_count = view.findViewById(R.id.keyboard_view);
        KeyboardHelper_Base helper_base_count = new KeyboardHelper_Base(goodsListActivityNew, keyBoardView_count);
        counterFragment = new KeyboardCounterSingleFragment_FIFO();
        counterFragment.setKeyboardHelper(helper_base_count);
        counterFragment.setOnClickListener(new KeyboardCounterSingleFragment_FIFO.OnClickListener() {
            @Override
            public void onConfirm(Integer tag, String count, String sum) {
                switch(tag) {
                    case 1:
                        form_tare = count;
                        productFragment.setTare(sum);
                        productFragment.setTagTareVisible(NumberUtils.toDouble(sum) > 0.0);
                        viewPager.setCurrentItem(0);
                        break;
                    case 0:
                        form_weight = count;
                        productFragment.setWeight(sum);
                        productFragment.setTagWeightVisible(NumberUtils.toDouble(sum) > 0.0);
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


        List<Fragment> list = new ArrayList<>();
        list.add(productFragment);
        list.add(counterFragment);
        FragmentAdapter adapter = new FragmentAdapter(goodsListActivityNew.getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Keeps every page loaded, so the counter fragment's views exist when toCounter calls
        // setTag.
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
                        // Only page 1 rebinds the keyboard here; for page 0, toProduct calls
                        // productFragment.touch itself.
                        counterFragment.touch();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The sheet cannot be cancelled; the back key and the close icon both go through
        // setDismiss.
        dialog = DialogPlus.newDialog(goodsListActivityNew).setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setOnBackPressListener(dialog -> setDismiss())
                .setBackgroundColorResId(goodsListActivityNew.getResources().getColor(R.color.color_transparent))
                .setOnClickListener((dialog, v) -> {
                    if (v.getId() == R.id.iv_close) {
                        setDismiss();
                    }
                })
                .create();
        return this;
    }

    /**
     * Notifies the success listener first in every case. Online payment runs only when the total
     * is non-zero, online pay is enabled and pay_type is "7" or "8"; the request then uses "3" for
     * "7" and "10" for "8". Every other case opens the sale detail page directly, with "" for an
     * empty id.
     */
    public void showSaleOrderDialog(String orderId, String pay_type, String total_amount) {
        if (onSalesOrderSuccessListener != null) {
            onSalesOrderSuccessListener.onSuccess();
        }

        if (NumberUtils.toDouble(total_amount) != 0 && SystemSettingsUtils.isOnlinePay()
                && ("7".equals(pay_type) || "8".equals(pay_type))) {
            SellPayParams params = new SellPayParams();
            params.setSell_id(orderId);
            params.setPay_type("7".equals(pay_type) ? "3" : "10");
            presenter.sellPay(params, total_amount, pay_type);
        } else {
            SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(orderId) ? "" : orderId);
        }
    }

    /**
     * Polling state shared by showPayDialog, sellPayQuery and returnPayOrderResult. realTime
     * starts at 1, rises with each unpaid reply and is sent as the times value of every query.
     */
    private SellPayQueryParams queryParams;
    private Disposable timer;
    private int realTime = 1;

    /**
     * The QR dialog opens only for a reply with a non-empty code_url; any other reply is ignored.
     */
    public void returnSellPayResult(SellPayEntity entity, String sell_id, String total_amount, String pay_type) {
        if (entity != null && entity.getPay_data() != null && !TextUtils.isEmpty(entity.getPay_data().getCode_url())) {
            showPayDialog(entity.getPay_data().getCode_url(), entity.getPay_id(), sell_id, total_amount, pay_type);
        }
    }

    private void showPayDialog(String codeUrl, String pay_id, String sell_id, String total_amount, String pay_type) {
        View convertView = LayoutInflater.from(goodsListActivityNew)
                .inflate(R.layout.layout_pay_wx_dialog, null);

        TextView tv_company_name = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
        ImageView img_qr_code = (ImageView) convertView.findViewById(R.id.iv_qr_code);
        TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);

        //设置内容
        String content = String.format("向商家%s支付", SpUtils.getString("sp_company_name"));
        SpanUtil.setOneTextColorAndSize(goodsListActivityNew, tv_company_name, content, "家", "支",
                R.style.tvStyleFive, R.style.tvStyleSix);

        SpanUtil.setTextSizeSpan(goodsListActivityNew, tv_amount, String.format("¥%s", NumberUtils.toStringDecimal(total_amount)), "¥",
                20f);

        // A 500 by 500 QR image of the payment URL; the image view is left empty if no bitmap is
        // returned.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500, "UTF-8", "H",
                "1", Color.BLACK, Color.WHITE);
        if (bitmap != null) {
            img_qr_code.setImageBitmap(bitmap);
        }
        // Pay type "7" is labelled WeChat and any other value Alipay.
        String pay_name = "7".equals(pay_type)? "微信" : "支付宝";
        tv_hint.setText(String.format("请使用%s扫一扫支付", pay_name));

        payDialog = DialogPlus.newDialog(goodsListActivityNew).setContentHolder(new ViewHolder(convertView))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(goodsListActivityNew.getResources().getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener((dialog, v) -> {
                    if (v.getId() == R.id.tv_cancel) {
                        showCancelOrderDialog(sell_id);
                    }
                })
                .setOnDismissListener(dialogPlus -> {
                    if (timer != null) {
                        timer.dispose();
                    }
                })
                .create();
        payDialog.show();

        //开始轮询支付结果
        queryParams = new SellPayQueryParams();
        queryParams.setPay_id(pay_id);
        queryParams.setSell_id(sell_id);

        // Fires at once and then every second, for at most 200 ticks. Results are observed on the
        // main thread, so each sellPayQuery call starts there.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    sellPayQuery();
                });
    }

    /**
     * Does nothing until showPayDialog has created queryParams.
     */
    private void sellPayQuery() {
        //执行自动轮询
        if (queryParams != null) {
            queryParams.setTimes(realTime);
            presenter.sellPayQuery(queryParams);
        }
    }

    /**
     * A null entity is ignored and not counted. Status "1" stops polling, closes the QR dialog and
     * opens the detail page. Any other status increments realTime; starting from 1, the 100th
     * unpaid reply takes it to 101 and ends polling the same way, so the detail page opens even
     * when unpaid. If the 200 ticks run out first, polling just stops.
     */
    public void returnPayOrderResult(SellPayQueryEntity entity, String sell_id) {
        if (null == entity) return;

        //1.付款了，直接跳到详情
        if ("1".equals(entity.getPay_status())) {
            if (timer != null) {
                timer.dispose();
            }
            if (payDialog != null) {
                payDialog.dismiss();
            }
            SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(sell_id) ? "" : sell_id);
        } else {
            //2.未付款，查询超过100次后停止刷新，跳到详情
            realTime += 1;
            if (realTime > 100) {
                if (timer != null) {
                    timer.dispose();
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                SalesDetailActivity.startActionForSuccess(goodsListActivityNew, TextUtils.isEmpty(sell_id) ? "" : sell_id);
            }
        }
    }

    /**
     * Revoke is requested only from the positive button; the negative button closes the prompt and
     * polling goes on.
     */
    private void showCancelOrderDialog(String sell_id) {
        new MaterialDialog.Builder(goodsListActivityNew).title("温馨提示")
                .content("确定取消订单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    presenter.requestRevoke(sell_id);
                })
                .show();
    }

    /**
     * Closing the QR dialog also stops polling through its dismiss listener; the detail page then
     * opens with false as its flag.
     */
    public void returnRevokeOrderResult(String sell_id) {
        if (null != payDialog) {
            payDialog.dismiss();
        }
        SalesDetailActivity.startActivity(goodsListActivityNew, TextUtils.isEmpty(sell_id) ? "" : sell_id, false);
    }

    /**
     * Requires createDialog to have created the product fragment.
     */
    public void returnStockChangeResult(List<StockChangeProductParams> list) {
        productFragment.returnStockChangeResult(list);
    }

    public OnClickListener onClickListener = null;

    public interface OnClickListener {
        void onComfirm(GoodsItem goodsItem);
    }

    /**
     * createDialog must have run first, otherwise dialog is null. The system soft keyboard is
     * hidden so that only the custom keyboard view is used.
     */
    public void show() {
        KeyboardHelper_Base.hideSoftKeyboard(goodsListActivityNew);
        dialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
     */
    private void setDismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Ignored until createDialog has created the product fragment.
     */
    public void setCustom(Customer customer) {
        if (productFragment != null) {
            productFragment.setCustom(customer);
        }
    }


    public interface OnSalesOrderSuccessListener {
        void onSuccess();
    }

    /**
     * Invoked at the start of showSaleOrderDialog, before the payment branch.
     */
    public OnSalesOrderSuccessListener onSalesOrderSuccessListener = null;

    public void setOnSalesOrderSuccessListener(OnSalesOrderSuccessListener onSalesOrderSuccessListener) {
        this.onSalesOrderSuccessListener = onSalesOrderSuccessListener;
    }
}
