/*
 * Shows a bottom sheet where the user types a floor amount with a custom keyboard, checked against
 * an order amount, while the received amount is recalculated on each change. createDialog builds
 * the views and dialog, setGoodAttr then supplies the order amount and any existing floor amount,
 * and show displays the sheet. The finish key reports the floor and received amounts as text to
 * the listener and closes the sheet.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class KeyBoardHelper_Floor_Amount {
    private Activity mContext;
    private DialogPlus dialog;
    private KeyboardHelper_Base keyboardHelperBase;

    private TextView tvSinglePrice;
    private EditText etFloorPrice;
    private TextView tvReceivePrice;
    private KeyBoardView_Base keyBoardView;
    /**
     * Order amount set by setGoodAttr; the watcher compares entries against it and subtracts
     * entries from it.
     */
    private String singlePrice;

    public KeyBoardHelper_Floor_Amount() {
    }

    /**
     * Must run before setGoodAttr and show, which use the views and dialog created here. The
     * keyboard is attached to the floor field at once, as it is the only input.
     */
    public KeyBoardHelper_Floor_Amount createDialog(Activity context) {
        this.mContext = context;

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_floor_amount, null);

        tvSinglePrice =  contentView.findViewById(R.id.tv_single_price);
        etFloorPrice =  contentView.findViewById(R.id.et_floor_price);
        tvReceivePrice =  contentView.findViewById(R.id.tv_receive_price);
        keyBoardView = contentView.findViewById(R.id.keyboard_view);

        keyboardHelperBase = new KeyboardHelper_Base(context, keyBoardView);
        keyboardHelperBase.setXml(R.xml.keyboard_floor_amount);
        keyboardHelperBase.attachTo(etFloorPrice);

        etFloorPrice.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, kept so an entry over the limit can be put back.
            String beforeStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeStr = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable e) {
                // An entry larger than a positive order amount is replaced by the previous text
                // and a toast is shown; with an order amount of 0 or less no limit applies. The
                // setText call runs this watcher again with the old value.
                if (NumberUtils.toDouble(singlePrice) > 0 && NumberUtils.toDouble(e) > NumberUtils.toDouble(singlePrice)){
                    etFloorPrice.setText(beforeStr);
                    ToastUtils.setCustomToast("抹零金额不能大于本单金额","#ffff8800");
                }
                // The received amount is the order amount minus the entered floor amount,
                // formatted by NumberUtil.numberDeal2; an order of 100 with a floor of 3.5 shows
                // the formatted 96.5.
                if (!e.equals("-")) tvReceivePrice.setText(NumberUtil.numberDeal2(NumberUtils.sub(singlePrice,etFloorPrice.getText().toString())+""));
            }
        });

        // Restricts the floor field to two decimal places.
        etFloorPrice.setFilters(new InputFilter[]{new FloorValueFilter().setDigits(2)});

        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(contentView))
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // The cancel button closes the sheet only when a listener has been
                        // registered.
                        if(onClickListener != null) {
                            switch (view.getId()) {
                                case R.id.v_cancel:
                                    dialog.dismiss();
                                    break;

                            }
                        }
                    }
                })
                .create();


        keyboardHelperBase.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
            @Override
            public void onMul() {
            }

            @Override
            public void onAdd() {
            }

            @Override
            public void onSub() {
                // The minus key replaces the floor text with a lone "-" and passes false to
                // setIs_reset_text on the keyboard helper.
                etFloorPrice.setText("-");
                keyboardHelperBase.setIs_reset_text(false);
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onFinish() {
                // Finish reports the floor and received text as displayed, then closes the sheet
                // whether or not a listener is set.
                if (onClickListener != null) onClickListener.onConfirm(etFloorPrice.getText().toString(), tvReceivePrice.getText().toString());
                dialog.dismiss();
            }
        });


        return this;
    }

    /**
     * singlePrice is assigned before the floor text is set because that setText runs the watcher,
     * which reads singlePrice to check the limit and fill the received amount; a floor amount
     * above a positive order amount is put back to the previous text.
     */
    public KeyBoardHelper_Floor_Amount setGoodAttr( String splitPrice, String floorAmount){
        this.singlePrice = splitPrice;
        tvSinglePrice.setText(NumberUtil.numberDeal2(this.singlePrice));
        etFloorPrice.setText(floorAmount);
        return this;
    }


    public interface OnClickListener {
        void onConfirm(String floorAmount, String receiveAmount);
    }


    public OnClickListener onClickListener = null;

    public KeyBoardHelper_Floor_Amount setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    public void show() {
        // Hides the system soft keyboard before showing the sheet, whose input comes from its own
        // keyboard view.
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

}
