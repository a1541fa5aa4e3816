/*
 * Shows a bottom-sheet dialog for splitting a total amount across several settlement accounts with
 * one shared numeric keypad. createDialog filters the accounts and fills in previously entered
 * prices and fees. It builds one row per account and wires a KeyboardHelper_Base to the dialog's
 * keypad. show must follow, since it opens the dialog and selects the first row. The keypad edits
 * the selected row's amount, next moves the selection, and each text change recomputes the
 * unallocated remainder; done hands back the accounts with a positive amount through
 * OnClickListener.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ModifyFeeDialog;
import cn.solsarex.android.saas.sales_only.ui.view.item.MultipleAccountItem;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyboardHelper_MultipleAccount {

    private AppCompatActivity mContext;
    private KeyboardHelper_Base keyboardHelperBase;

    private ImageView iv_close;
    private TextView tv_return;
    private LinearLayout ll_account_more;
    private ScrollView sv_account_more;
    private TextView tv_load_more;
    private TextView tv_amount;

    private AlertDialog dialog;

    /**
     * Index in list of the highlighted row, or -1 before any row is selected. The same index is
     * used as the child index in ll_account_more.
     */
    private int position = -1;

    /**
     * Accounts shown as rows, one per row and in row order. Prices and service amounts are written
     * back into these objects.
     */
    private List<Account> list = new ArrayList<>();

    private Double total_amount = 0.0;

    private Double getAmount(int pos) {
        if (ll_account_more.getChildAt(pos) instanceof TextView) {
            return 0.0;
        }
        ViewGroup vg = ll_account_more.getChildAt(pos).findViewById(R.id.vg_root);
        EditText et_amount = vg.findViewById(R.id.et_amount);
        return NumberUtils.toDouble(et_amount);
    }

    /**
     * Restores row pos to the unselected border and grey name. TextView children are left alone.
     */
    private void clear_item(int pos) {
        if (ll_account_more.getChildAt(pos) instanceof TextView) {
            return;
        }
        ViewGroup vg = ll_account_more.getChildAt(pos).findViewById(R.id.vg_root);
        TextView tv_name = vg.findViewById(R.id.tv_name);
        vg.setBackgroundResource(R.drawable.shape_rec_str_2_cd_r4);
        tv_name.setTextColor(mContext.getResources().getColor(R.color.color_aa));
    }

    /**
     * Moves the highlight to row pos and points the keypad at its amount field in overwrite mode,
     * so the first digit typed replaces the old amount. Input is limited with a FloorValueFilter
     * set to 2 digits.
     */
    private void select_item(int pos, Boolean ischange) {
        if (this.position != -1) {
            clear_item(this.position);
        }
        this.position = pos;
        ViewGroup vg = ll_account_more.getChildAt(pos).findViewById(R.id.vg_root);
        TextView tv_name = vg.findViewById(R.id.tv_name);
        EditText et_amount = vg.findViewById(R.id.et_amount);
        et_amount.setFilters(new InputFilter[]{new FloorValueFilter().setDigits(2)});

        keyboardHelperBase.attachTo(et_amount);
        vg.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
        tv_name.setTextColor(mContext.getResources().getColor(R.color.color_text_dark));
        // Only keypad navigation scrolls; touch selection passes false. Row 1 scrolls to the top,
        // and other rows scroll to (pos - 1.5) rows of 54 dp: row 3 goes to 81 dp, and row 0 gives
        // a negative offset that ScrollView clamps to the top.
        if (ischange) {
            if (pos > 0 && pos <= 1) sv_account_more.smoothScrollTo(0, 0);
            else
                sv_account_more.smoothScrollTo(0, (int) ((pos - 1.5) * UiUtils.dp2px(54f)));
        }
    }

    /**
     * Wraps to the first row after the last one, and also after row 2 while load more is still
     * visible, so navigation stays within the shown rows. Example with 5 accounts: 0, 1, 2, then 0
     * before expanding; after loading more, 2, 3, 4, then 0.
     */
    private void select_next_item() {
        if (position == list.size() - 1) {//遍历结束
            select_item(0, true);
        } else if (tv_load_more.getVisibility() == View.VISIBLE && position == 2) {//到加载更多
            select_item(0, true);
        } else {//下一个
            select_item(position + 1, true);
        }

    }

    /**
     * Shows total_amount minus the sum of all row amounts, rounded to 2 places. For example, a
     * total of 100 with rows 30 and 45.5 gives 24.5, and the value goes negative when the rows
     * exceed the total.
     */
    private void count() {
        double amount = 0.0;
        for (int i = 0; i < list.size(); i++) {
            amount += getAmount(i);
        }
        tv_amount.setText(String.format("¥%s", NumberUtils.toDouble(total_amount - amount, 2)));
    }

    /**
     * Must run before show. It appends to list and returns this so that show can be chained.
     */
    public KeyboardHelper_MultipleAccount createDialog(AppCompatActivity context, List<Account> origin, List<Account> resultAccount, Double amount) {
        mContext = context;
        total_amount = amount;

        // Whether sale fees apply comes from the cached shop settings, where "1" means on.
        boolean isOpenSaleFee = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_fee());

        List<Account> originCopy = CloneObjectUtils.cloneObject(origin);

        //去除账户类型为 7 和 8 的账户
        Iterator<Account> iterator = originCopy.iterator();
        while (iterator.hasNext()){
            Account account = iterator.next();
            if ("7".equals(account.getAccountTypeId()) || "8".equals(account.getAccountTypeId())) {
                iterator.remove();
            }
        }
        list.addAll(originCopy);
        // The first and last entries of the filtered list are dropped. With fewer than two
        // remaining entries, the list ends up empty.
        if (!list.isEmpty()) list.remove(0);
        if (!list.isEmpty()) list.remove(list.size() - 1);

        dialog = BottomDialogUtils.INSTANCE.showDialog(mContext, R.layout.view_keyboard_multiple_account);
        // Not cancelable, so the back key and outside taps do not close it. Only close, return or
        // done dismiss it.
        dialog.setCancelable(false);
        View vg_root = dialog.findViewById(R.id.vg_root);
        iv_close = vg_root.findViewById(R.id.iv_close);
        tv_return = vg_root.findViewById(R.id.tv_return);
        ll_account_more = vg_root.findViewById(R.id.ll_account_more);
        sv_account_more = vg_root.findViewById(R.id.sv_account_more);
        tv_load_more = vg_root.findViewById(R.id.tv_load_more);
        tv_amount = vg_root.findViewById(R.id.tv_amount);

        // Close and return both dismiss without calling onComfirm.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_load_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(list);
            }
        });

        // Restores earlier entries by matching accountId. Each previously returned account copies
        // its price, fee and service amount onto the matching row's account, and ids not in list
        // are ignored.
        if (resultAccount != null) {
            for (Account account : resultAccount) {
                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).getAccountId().equals(account.getAccountId())) {
                        list.get(i).setPrice(account.getPrice());
                        //初始化收费账户的手续费
                        list.get(i).setFee(account.getFee());
                        list.get(i).setService_amount(account.getService_amount());
                    }
                }
            }
        }

        // Each row is inserted before the layout's last child, so that child stays at the bottom.
        // Rows from index 3 on start hidden until load more is pressed.
        for (int i = 0; i < list.size(); i++) {
            final int final_temp_i = i;

            MultipleAccountItem item = new MultipleAccountItem(mContext);
            item.setData(isOpenSaleFee, list.get(final_temp_i));
            // Touching a row selects it without scrolling. Returning false lets the touch continue
            // to the row's own handling.
            item.setOnTouchListener((v,event)->{
                select_item(final_temp_i, false);
                return false;
            });
            item.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //设置手续费
                    if(isOpenSaleFee){
                        // With fees on, the service amount is recomputed from the typed price and
                        // the account's fee, the price is stored, and the row's fee display is
                        // refreshed. The remainder is recounted on every change either way.
                        double feeAmount = GoodUtil.getSaleAccountFee(s.toString(),list.get(final_temp_i).getFee());
                        list.get(final_temp_i).setService_amount(NumberUtils.toStringDecimal(feeAmount));
                        list.get(final_temp_i).setPrice(s.toString());
                        item.setSaleFeeAmount(true,list.get(final_temp_i));
                    }
                    count();
                }
            });
            // Lets the user override this row's service amount. A later amount edit with fees on
            // recomputes it again.
            item.setModifyFeeOnClickListener((v)->{
                ModifyFeeDialog dialog = ModifyFeeDialog.Companion.newInstance(list.get(final_temp_i).getService_amount());
                dialog.setOnClickListener((s)->{
                    list.get(final_temp_i).setService_amount(s);
                    item.setSaleFeeAmount(true,list.get(final_temp_i));
                });
                dialog.show(mContext.getSupportFragmentManager(),"fee");
            });
            ll_account_more.addView(item, ll_account_more.getChildCount() - 1);

            if (i >= 3) {
                item.setVisibility(View.GONE);
            }
        }

        // Three or fewer accounts all fit without paging, so the load-more button is hidden.
        if (list.size() <= 3) {
            tv_load_more.setVisibility(View.GONE);
        }

        KeyBoardView_Base keyBoardView = vg_root.findViewById(R.id.keyboard_view);
        // The keypad helper is created after the rows, so selecting a row only works once
        // createDialog has finished.
        keyboardHelperBase = new KeyboardHelper_Base(mContext, keyBoardView);
        keyboardHelperBase.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
            @Override
            public void onFinish() {
                // Collects the accounts with a positive amount and writes that amount into each
                // one's price as Double text: rows of 30, 0 and 12 return two accounts priced
                // "30.0" and "12.0". The dialog closes whether or not a listener is set.
                if (KeyboardHelper_MultipleAccount.this.onClickListener != null) {

                    List<Account> list1 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (getAmount(i) > 0) {
                            list.get(i).setPrice(getAmount(i).toString());
                            list1.add(list.get(i));
                        }
                    }
                    KeyboardHelper_MultipleAccount.this.onClickListener.onComfirm(list1);
                }
                dialog.dismiss();
            }

            @Override
            public void onNext() {
                select_next_item();
            }

            // Arithmetic keys have no meaning here and are ignored.
            @Override
            public void onAdd() {

            }

            @Override
            public void onMul() {

            }

            @Override
            public void onSub() {

            }
        });

        return this;
    }


    /**
     * Reveals rows from index 3 on and hides the button. The parameter shadows the field and is
     * passed the same list.
     */
    private void loadMore(List<Account> list) {
        tv_load_more.setVisibility(View.GONE);
        for (int i = 3; i < list.size(); i++) {
            ll_account_more.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }


    public void show() {
        // Recounts first so the remainder already reflects restored amounts when the dialog
        // appears.
        count();

        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();

        // With no accounts, a toast asks to set up a settlement account. The keypad is then shown
        // with no field attached, so its keys do nothing.
        if (list.isEmpty()) {
            ToastUtils.showShort("请设置结算账户");
            keyboardHelperBase.showSoftKeyboard();
        } else {
            select_item(0, false);
        }

    }

    /**
     * Receives the accounts chosen on done. It may be set after createDialog, since it is read
     * only when done is pressed.
     */
    public OnClickListener onClickListener = null;


    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public interface OnClickListener {
        void onComfirm(List<Account> list1);
    }
}
