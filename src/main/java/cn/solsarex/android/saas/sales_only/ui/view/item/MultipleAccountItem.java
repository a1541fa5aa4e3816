/*
 * Renders one payment-account row: the account name, an icon chosen by account type id, an amount
 * field limited by a two-digit FloorValueFilter, and, for sales receipts, a fee line with a
 * fee-plus-price total. setData(boolean, Account) updates the fee block first and then runs the
 * shared name, amount and icon binding. setData(Account) runs only the shared binding. Whether the
 * fee-edit icon can show is taken from saved shop settings when the row is created. Callers supply
 * the amount watcher, the root touch listener and the fee-edit click listener.
 */
package cn.solsarex.android.saas.sales_only.ui.view.item;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;

public class MultipleAccountItem extends LinearLayout {
    private View vg_root;
    private TextView tv_name;
    private EditText et_amount;

    private ImageView iv_type_icon;
    private TextView tv_sub_total;
    private TextView tv_sale_fee_amount;
    private ImageView img_modify_fee;
    /**
     * Read once per instance, from the shop settings saved under "sp_shop_settings", so a later
     * change to the settings only affects rows built afterwards. It is true only when the flag is
     * exactly "1".
     */
    boolean canModifyFee =
            "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_fee_can_change());
    private RelativeLayout rl_sale_fee;
    private Context context;

    public MultipleAccountItem(Context context) {
        this(context, null);
    }

    public MultipleAccountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_multiple_account, this);
        vg_root = view.findViewById(R.id.vg_root);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_type_icon = (ImageView) view.findViewById(R.id.iv_type_icon);
        et_amount = (EditText) view.findViewById(R.id.et_amount);
        rl_sale_fee = (RelativeLayout) view.findViewById(R.id.rl_sale_fee);
        tv_sale_fee_amount = (TextView) view.findViewById(R.id.tv_sale_fee_amount);
        tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
        img_modify_fee = (ImageView) view.findViewById(R.id.img_modify_fee);

        // setFilters replaces any input filters declared in the layout, leaving only this
        // FloorValueFilter with 2 digits.
        et_amount.setFilters(new InputFilter[]{new FloorValueFilter().setDigits(2)});
    }

    public void setData(boolean isSalesReceipt, Account data) {
        setSaleFeeAmount(isSalesReceipt, data);

        initData(data);
    }

    /**
     * Leaves the fee block as it is, so its visibility stays whatever the layout or an earlier
     * setSaleFeeAmount call set.
     */
    public void setData(Account data) {
        initData(data);
    }

    private void initData(Account data) {
        tv_name.setText(data.getName());

        // Only prices that parse above zero are written into the field. A price of "0" or below
        // leaves the current text as it is.
        if (NumberUtils.toDouble(data.getPrice()) > 0) {
            et_amount.setText(data.getPrice());
        }
        // A value of 0 means no matching type. An id not listed below leaves whatever image the
        // icon view already shows. Ids "5" and "8" share the same icon.
        int iconResId = 0;

        switch (data.getAccountTypeId()) {
            case "1":
                iconResId = R.mipmap.ic_account_type_cash;
                break;
            case "2":
                iconResId = R.mipmap.ic_account_type_bank;
                break;
            case "4":
                iconResId = R.mipmap.ic_account_type_wx;
                break;
            case "5":
            case "8":
                iconResId = R.mipmap.ic_account_type_ali;
                break;
            case "6":
                iconResId = R.mipmap.ic_account_type_other;
                break;
            case "7":
                iconResId = R.mipmap.ic_account_type_wx_pay;
                break;
            case "credit":
                iconResId = R.mipmap.ic_account_type_owe;
                break;
            case "more":
                iconResId = R.mipmap.ic_account_type_more;
                break;
        }
        if (iconResId != 0) {
            iv_type_icon.setImageResource(iconResId);
        }
    }

    /**
     * On a sales receipt the fee row is visible only when a service amount is present, and
     * otherwise it is gone. For any other document the fee row is always hidden. The texts are
     * still filled whenever a service amount exists, even while hidden. Example: service amount
     * "1.5" and price "100" are summed with NumberUtils.add, giving 101.5, which is then formatted
     * by toStringDecimal into the total line.
     */
    public void setSaleFeeAmount(boolean isSalesReceipt, Account data) {
        if (isSalesReceipt) {
            rl_sale_fee.setVisibility(
                    !TextUtils.isEmpty(data.getService_amount()) ? View.VISIBLE : View.GONE);
            img_modify_fee.setVisibility(canModifyFee ? View.VISIBLE : View.GONE);
        } else {
            rl_sale_fee.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getService_amount())) {
            tv_sale_fee_amount.setText(String.format("手续费：%s元",
                    NumberUtils.toStringDecimal(data.getService_amount())));
            // The prefix passed here must match the prefix in the format string above, because
            // SpanUtil receives the same literal along with color_ed.
            SpanUtil.setTextColorSpanAfter(tv_sale_fee_amount, ContextCompat.getColor(context, R.color.color_ed),
                    "手续费：");

            tv_sub_total.setText(String.format("合计金额：%s元",
                    NumberUtils.toStringDecimal(NumberUtils.add(
                            NumberUtils.toString(data.getService_amount()),
                            NumberUtils.toString(data.getPrice())))));
            SpanUtil.setTextColorSpanAfter(tv_sub_total, ContextCompat.getColor(context, R.color.color_ed),
                    "合计金额：");

        }
    }

    /**
     * Unlike BoxItem, only the inner root gets the listener. This view's own touch listener stays
     * unset, even though the method overrides View.setOnTouchListener.
     */
    public void setOnTouchListener(OnTouchListener l) {
        vg_root.setOnTouchListener(l);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        et_amount.addTextChangedListener(watcher);
    }

    public void setModifyFeeOnClickListener(OnClickListener l) {
        img_modify_fee.setOnClickListener(l);
    }

}
