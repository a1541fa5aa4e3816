/*
 * Shows a bottom sheet in which the user picks a plastic box from a two-column grid, edits its
 * count and deposit with a custom on-screen keyboard, and confirms totals. createDialog copies
 * each incoming box into a working list, builds the views, wires the listeners and creates the
 * dialog; show must come after it. Edits stay in the copies until the confirm button checks the
 * total amount, writes deposits and counts back into the caller's box objects by index, and hands
 * them with the total count and amount to the registered listener. Cancel steps back from the edit
 * panel to the grid or closes the sheet.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.ui.module.settings.CommonPlasticBasketActivity;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.ui.widget.BoxAdapter;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardHelper_Box {
    private AppCompatActivity mContext;
    private DialogPlus dialog;
    private KeyboardHelper_Base keyboardHelperBase;
    /**
     * Working copies shown in the grid; refilled on each createDialog and edited in place by the
     * keyboard's finish key.
     */
    private List<PlasticBox> list = new ArrayList<>();
    /**
     * The caller's boxes, in the same order as list, so confirm can copy values back by position.
     */
    private List<PlasticBox> mOriginList = new ArrayList<>();
    private RecyclerView mRv;
    private BoxAdapter mAdapter;
    private View mViewBoxSelect, mViewBoxEdit;
    private EditText mEtvNumber, mEtvPrice;
    private View mLlNumber, mLlPrice;
    private View mTvConfirm;
    /**
     * 0 while the grid is visible, 1 once a grid tap opens the edit panel; the cancel button reads
     * it to choose between stepping back and closing.
     */
    private int mViewIndex = 0;
    /**
     * Position in list of the box being edited, set by a grid tap and read by refreshBoxInfoUi and
     * the finish key.
     */
    private int mCurrentPosition = 0;
    /**
     * Which field the keyboard feeds: 0 for the count field with keyboard_box3, 1 for the deposit
     * field with keyboard_box2.
     */
    private int mEditInputIndex = 0;
    private TextView mTvName;

    public KeyBoardHelper_Box() {
    }

    /**
     * Returns this so show can be chained, and must run before show because dialog is only created
     * here. deepCopyBoxList is kept and later changed by confirm, while the grid works on new
     * PlasticBox objects carrying deposit, count, name and metarial_id. Calling it again refills
     * list and builds a new view tree, adapter and dialog.
     */
    public KeyBoardHelper_Box createDialog(AppCompatActivity context, List<PlasticBox> deepCopyBoxList) {
        this.mContext = context;

        List<PlasticBox> tmpList = new ArrayList<>();
        for (PlasticBox item : deepCopyBoxList) {
            PlasticBox p = new PlasticBox();
            p.setDeposit(item.getDeposit());
            p.setCount(item.getCount());
            p.setName(item.getName());
            p.setMetarial_id(item.getMetarial_id());
            tmpList.add(p);
        }
        this.mOriginList = deepCopyBoxList;
        this.list.clear();
        this.list.addAll(tmpList);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_box,null);
        mViewBoxSelect = contentView.findViewById(R.id.ll_box_select);
        mViewBoxEdit = contentView.findViewById(R.id.ll_box_edit);
        mRv = contentView.findViewById(R.id.rv);
        mRv.setLayoutManager(new GridLayoutManager(mContext,2));
        mAdapter = new BoxAdapter(list);
        mRv.setAdapter(mAdapter);

        mTvConfirm = contentView.findViewById(R.id.v_confirm);
        mEtvNumber = contentView.findViewById(R.id.et_number);
        mEtvPrice = contentView.findViewById(R.id.et_price);
        mLlNumber = contentView.findViewById(R.id.vg_number);
        mLlPrice = contentView.findViewById(R.id.vg_price);
        mTvName = contentView.findViewById(R.id.tv_box_name);
        mViewBoxSelect.setVisibility(View.VISIBLE);
        mViewBoxEdit.setVisibility(View.GONE);

        // A grid tap switches to the edit panel for that position; refreshBoxInfoUi then loads its
        // values and points the keyboard at the count field.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                mCurrentPosition = position;
                mViewBoxSelect.setVisibility(View.GONE);
                mViewBoxEdit.setVisibility(View.VISIBLE);
                mViewIndex = 1;
                refreshBoxInfoUi();
            }
        });

        // The integer filter is built but not applied to the number field
        InputFilter[] numberFilters = new InputFilter[]{new IntegerValueFilter()};
        // Limits the deposit field to two decimal places through FloorValueFilter.
        mEtvPrice.setFilters(new InputFilter[]{new FloorValueFilter().setDigits(2)});

        // Touching the count area moves the keyboard and the highlighted border to the count field
        // only when the deposit field is active; returning false lets the touch still reach the
        // field itself.
        mLlNumber.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mEditInputIndex == 1){
                    mEditInputIndex = 0;
                    keyboardHelperBase.setXml(R.xml.keyboard_box3);
                    keyboardHelperBase.attachTo(mEtvNumber);
                    mLlNumber.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
                    mLlPrice.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4);
                }
                return false;
            }
        });

        // Mirror of the count handler: moves the keyboard and highlight to the deposit field only
        // when the count field is active.
        mLlPrice.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mEditInputIndex == 0){
                    mEditInputIndex = 1;
                    keyboardHelperBase.setXml(R.xml.keyboard_box2);
                    keyboardHelperBase.attachTo(mEtvPrice);
                    mLlNumber.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4);
                    mLlPrice.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
                }
                return false;
            }
        });

        //keyboard
        KeyBoardView_Base keyBoardView = contentView.findViewById(R.id.keyboard_view);
        // Created after the touch listeners are registered but before the dialog exists, so
        // touches, grid taps and refreshBoxInfoUi find it set.
        keyboardHelperBase = new KeyboardHelper_Base(mContext, keyBoardView);
        keyboardHelperBase.setXml(R.xml.keyboard_box3);
        keyboardHelperBase.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
            @Override
            public void onMul() {
            }

            @Override
            public void onAdd() {
            }

            @Override
            public void onSub() {
                // The minus key replaces the count text with a lone "-" and passes false to
                // setIs_reset_text on the keyboard helper.
                mEtvNumber.setText("-");
                keyboardHelperBase.setIs_reset_text(false);
            }

            @Override
            public void onNext() {
                // Next toggles between the two fields, doing the same layout switch and highlight
                // swap as the touch handlers.
                if(mEditInputIndex == 0){
                    mEditInputIndex = 1;
                    keyboardHelperBase.setXml(R.xml.keyboard_box2);
                    keyboardHelperBase.attachTo(mEtvPrice);
                    mLlNumber.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4);
                    mLlPrice.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
                }else{
                    mEditInputIndex = 0;
                    keyboardHelperBase.setXml(R.xml.keyboard_box3);
                    keyboardHelperBase.attachTo(mEtvNumber);
                    mLlNumber.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
                    mLlPrice.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4);
                }
            }

            @Override
            public void onFinish() {
                double sum = NumberUtils.toDouble(mEtvPrice.getText().toString());
                // Finish stores the raw text of both fields into the working copy at
                // mCurrentPosition and returns to the grid; the caller's boxes are not touched
                // until confirm.
                PlasticBox box = list.get(mCurrentPosition);
                box.setCount(mEtvNumber.getText().toString());
                box.setDeposit(mEtvPrice.getText().toString());
                mViewBoxSelect.setVisibility(View.VISIBLE);
                mViewBoxEdit.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Anchored to the bottom with a transparent background; setCancelable(false) keeps outside
        // taps from closing it, while the back key closes it outright even from the edit panel.
        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(contentView))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialog.dismiss();
                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.v_cancel:
                                // Cancel from the edit panel returns to the grid, keeping whatever
                                // the working copies last received from finish; from the grid it
                                // closes the sheet without reporting anything.
                                if(mViewIndex == 1){
                                    mViewIndex = 0;
                                    mViewBoxSelect.setVisibility(View.VISIBLE);
                                    mViewBoxEdit.setVisibility(View.GONE);
                                }else{
                                    dialog.dismiss();
                                }
                                break;
                            case R.id.v_confirm:
                                // Without a listener, confirm only closes the sheet and nothing is
                                // copied back to the caller's boxes.
                                if (onClickListener != null) {
                                    double sumAmount = 0;
                                    int sumCount = 0;
                                    for(int i=0;i<list.size();i++){
                                        PlasticBox b = list.get(i);
                                        // Each box adds deposit times count to the amount and its
                                        // count to the total; boxes with deposit 2.5, count 4 and
                                        // deposit 10, count 1 give sumAmount 20.0 and sumCount 5.
                                        sumAmount += NumberUtils.toDouble(b.getDeposit()) * NumberUtils.toInt(b.getCount());
                                        sumCount += NumberUtils.toInt(b.getCount());
                                    }
                                    // When GoodUtil.isBeyond returns false for the total, a toast
                                    // is shown and the handler returns, so the sheet stays open
                                    // and the listener is not called.
                                    if(!GoodUtil.isBeyond(sumAmount)){
                                        ToastUtils.show("已超出数值范围！");
                                        return;
                                    }

                                    List<PlasticBox> tmpList = new ArrayList<>();
                                    // Copies deposit and count from the working copy at the same
                                    // index into each of the caller's own PlasticBox objects, so
                                    // the caller's list is changed in place and those same objects
                                    // go to the listener.
                                    for(int i=0;i<mOriginList.size();i++){
                                        PlasticBox p = mOriginList.get(i);
                                        p.setDeposit(list.get(i).getDeposit());
                                        p.setCount(list.get(i).getCount());
                                        tmpList.add(p);
                                    }
                                    onClickListener.onConfirm(tmpList,sumCount,NumberUtils.toDouble(sumAmount,2));
                                }
                                dialog.dismiss();
                                break;
                            case R.id.tv_box_setting:
                                dialog.dismiss();
                                // The sheet closes before the box settings screen opens; its
                                // result returns to the host activity under
                                // Constant.REQUEST_PLASTIC_BASKET.
                                mContext.startActivityForResult(new Intent(mContext, CommonPlasticBasketActivity.class),Constant.REQUEST_PLASTIC_BASKET);
                                break;
                        }
                    }
                })
                .create();
        return this;
    }

    /**
     * Loads the selected box's name, count and deposit into the edit panel and always starts input
     * on the count field, resetting mEditInputIndex to match.
     */
    private void refreshBoxInfoUi(){
        mEditInputIndex = 0;
        PlasticBox box = list.get(mCurrentPosition);
        mTvName.setText(box.getName());
        mEtvNumber.setText(box.getCount());
        mEtvPrice.setText(box.getDeposit());
        keyboardHelperBase.setXml(R.xml.keyboard_box3);
        keyboardHelperBase.attachTo(mEtvNumber);
        mLlNumber.setBackgroundResource(R.drawable.shape_rec_null_str_4_f40c0c_r8);
        mLlPrice.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4);
    }

    public void show() {
        // Hides the system soft keyboard before showing, since input here comes from the sheet's
        // own keyboard view.
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

    /**
     * Receives the edited boxes and totals on confirm; while null, confirm only closes the sheet.
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public interface OnClickListener {
        void onConfirm(List<PlasticBox> boxList, Integer sum_count, Double sum_amount);
    }

}
