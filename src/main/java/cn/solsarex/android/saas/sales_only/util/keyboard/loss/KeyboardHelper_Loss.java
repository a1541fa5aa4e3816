/*
 * Bottom-sheet numeric keypad for recording a product loss: entering a quantity, weight and market
 * value for one GoodsItem, then writing them back onto that same item. createDialog must run
 * first; it builds the views, wires the shared KeyboardHelper_Base keypad and fills the fields
 * from the item, then show() opens the sheet and focuses a field. Field tags "1", "2" and "3"
 * (number, weight, worth) drive focus and the Next key order. The item's ifFixed value picks one
 * of four layouts (fixed multi-unit, bulk, fixed, other), and each edit recomputes the subtotal.
 * On Finish the edited item goes to the OnClickListener.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.loss;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitEntity;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher;
import cn.solsarex.android.saas.sales_only.ui.module.order.BoardSelectActivity;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop;
import cn.solsarex.android.saas.sales_only.ui.widget.ProductMultiUnitSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 损耗键盘
 */
public class KeyboardHelper_Loss {

    private TextView tvName;
    private TextView tvPriceLabel;
    private TextView tvPrice;
    private TextView tvSubTotalLabel;
    private TextView tvSubTotal;
    private EditText etNumber;
    private EditText etWeight;
    private EditText etWorth;
    private TextView tvUnitNumber;
    private View viewUnitNumber;
    private LinearLayout llSelectBoard;
    private TextView tvBoardNumber;
    private TextView tvNumber;
    private TextView tvWeight;
    private TextView tvStock;
    private ViewGroup vgNumber;
    private ViewGroup vgWeight;
    private ViewGroup vgWorth;

    private TextView tvDelete;

    /**
     * Both system switches are read once in the constructor, so a settings change after
     * construction has no effect on this instance.
     */
    private boolean isOpenBoard;
    private boolean isOpenFixedWeight;

    /**
     * Board selection starts from the item in setGoodData, can be replaced through setBoardId, and
     * is written back to the item only on Finish.
     */
    private String boardId;
    private String boardNumber;
    /**
     * Current multi-unit selection; unitLevel defaults to "1" when the item has none and is
     * changed by the unit popup.
     */
    private String unitLevel;
    private String unitId;
    private String unitName;
    /**
     * When false, the price and subtotal views are hidden, but their text is still set and still
     * read by count() and onFinish.
     */
    private boolean isShowCostPrice;

    private View rootView;
    private AppCompatActivity mContext;
    private KeyboardHelper_Base helperBase;
    private DialogPlus dialog;
    private GoodsItem entity;

    public KeyboardHelper_Loss() {
        this.isOpenBoard = SystemSettingsUtils.INSTANCE.isOpenBoard();
        this.isOpenFixedWeight = SystemSettingsUtils.INSTANCE.isOpenFixedWeight();
    }

    /**
     * The order of the three init calls matters: initView creates the views and helperBase that
     * initKeyboard and setGoodData use, and setGoodData ends with count(), which reads the inputs.
     * The dialog is not cancelable by outside touch; only back press, the mask view or a confirm
     * with a listener closes it. Returns this so show() can be chained.
     */
    public KeyboardHelper_Loss createDialog(AppCompatActivity context, final GoodsItem item, final String order_id, boolean showDelete, boolean isShowCostPrice) {
        mContext = context;
        entity = item;
        this.isShowCostPrice = isShowCostPrice;

        initView(showDelete);
        initKeyboard();
        setGoodData();

        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(rootView))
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
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case  R.id.view_mask:
                            dialogPlus.dismiss();
                            break;
                        case  R.id.tv_delete:
                            if (onClickListener != null) {
                                onClickListener.onRemove();
                            }
                            break;
                        case R.id.tv_board_number:
                            // Agent items pass their container number and other items their batch
                            // number as the lot identifier, with the current board number as the
                            // preselection.
                            BoardSelectActivity.Companion.start(mContext, entity.getAgent_sell_id(), entity.isAgent() ? entity.getContainer_no() : entity.getBatch_number(), order_id, entity.getProduct_id(), boardNumber,false);
                            break;
                        case R.id.tv_unit_number:
                            showMultiUnitPopup();
                            break;
                        default:
                            break;
                    }
                })
                .create();

        return this;
    }

    private void initView(boolean showDelete) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_loss, null);

        tvDelete = rootView.findViewById(R.id.tv_delete);

        tvName = rootView.findViewById(R.id.tv_name);
        tvPriceLabel = rootView.findViewById(R.id.tv_price_label);
        tvPrice = rootView.findViewById(R.id.tv_price);
        tvSubTotalLabel = rootView.findViewById(R.id.tv_sub_total_label);
        tvSubTotal = rootView.findViewById(R.id.tv_sub_total);
        tvStock = rootView.findViewById(R.id.tv_stock);
        llSelectBoard = rootView.findViewById(R.id.ll_select_board);
        tvBoardNumber = rootView.findViewById(R.id.tv_board_number);

        vgNumber = rootView.findViewById(R.id.vg_number);
        vgWeight = rootView.findViewById(R.id.vg_weight);
        vgWorth = rootView.findViewById(R.id.vg_worth);
        tvNumber = rootView.findViewById(R.id.tv_number);
        tvWeight = rootView.findViewById(R.id.tv_weight);
        etNumber = rootView.findViewById(R.id.et_number);
        etWeight = rootView.findViewById(R.id.et_weight);
        etWorth = rootView.findViewById(R.id.et_worth);

        viewUnitNumber = rootView.findViewById(R.id.view_unit_number);
        tvUnitNumber = rootView.findViewById(R.id.tv_unit_number);

        KeyBoardView_Base keyboardView = rootView.findViewById(R.id.keyboard_view);
        helperBase = new KeyboardHelper_Base(mContext, keyboardView);


        // The delete action is shown only when the caller asks; tapping it calls onRemove without
        // closing the dialog.
        tvDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        // Each touch listener returns false so the touch is not consumed and the EditText still
        // handles it, while the keypad is retargeted first.
        vgNumber.setOnTouchListener((view, event) -> {
            touch("1");
            return false;
        });
        vgWeight.setOnTouchListener((view, event) -> {
            touch("2");
            return false;
        });
        vgWorth.setOnTouchListener((view, event) -> {
            touch("3");
            return false;
        });

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For fixed items the weight is derived from the count: with a fixed weight of 2.5
                // per unit and 4 entered, the weight field becomes 10.
                if (entity.isFixed()) {
                    double unitWeight = NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(entity.getFixed_weight()));
                    double originNumber = NumberUtils.toDouble(s);
                    double weight = unitWeight * originNumber;
                    etWeight.setText(NumberUtils.toStringDecimal(weight));
                }
                count();
            }
        });
        etWeight.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChange(CharSequence s) {
                // Skips the recount for fixed items, because their weight changes come from the
                // number watcher, which already calls count().
                if (TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
                    return;
                }

                count();
            }
        });
        // The same single-filter array is given to weight and worth, limiting both to two
        // decimals; the number field gets its own filter in setNumberInputFilter.
        InputFilter floorValueFilter = new FloorValueFilter().setDigits(2);
        InputFilter[] filters = new InputFilter[]{floorValueFilter};
        etWeight.setFilters(filters);
        etWorth.setFilters(filters);

        if (!isShowCostPrice) {
            tvPrice.setVisibility(View.GONE);
            tvSubTotal.setVisibility(View.GONE);

            tvPriceLabel.setText("单价：-");
            tvSubTotalLabel.setText("小计：-");
        }
    }

    /**
     * Resets the keypad layout, focuses the field for the tag and moves the cursor to the end so
     * keypad input appends. An unknown tag only resets the layout.
     */
    public void touch(String tag) {
        helperBase.setXml(R.xml.keyboardnumber);

        switch (tag) {
            case "1":
                etNumber.requestFocus();
                if (!TextUtils.isEmpty(etNumber.getText())) {
                    etNumber.setSelection(etNumber.getText().length());
                }
                helperBase.attachTo(etNumber);
                break;
            case "2":
                etWeight.requestFocus();
                if (!TextUtils.isEmpty(etWeight.getText())) {
                    etWeight.setSelection(etWeight.getText().length());
                }
                helperBase.attachTo(etWeight);
                break;
            case "3":
                etWorth.requestFocus();
                if (!TextUtils.isEmpty(etWorth.getText())) {
                    etWorth.setSelection(etWorth.getText().length());
                }
                helperBase.attachTo(etWorth);
                break;
        }
    }

    /**
     * Only Next and Finish do anything; the arithmetic keys are left empty for this keypad.
     */
    private void initKeyboard() {
        helperBase.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
            @Override
            public void onSub() {

            }

            @Override
            public void onAdd() {

            }

            @Override
            public void onMul() {

            }

            @Override
            public void onNext() {
                // Next cycles through the visible fields: other items go 1→2→3→1, fixed and
                // multi-unit items go 1→3→1 skipping the weight, and bulk items go 2→3→2.
                String tag = helperBase.getTag();
                switch (tag) {
                    case "1":
                        if (entity.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
                            touch("3");
                        } else {
                            touch("2");
                        }
                        break;
                    case "2":
                        touch("3");
                        break;
                    case "3":
                        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                            touch("2");
                        } else {
                            touch("1");
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Finish is blocked for board-managed items while the board feature is on and no
                // board number is chosen.
                if (isOpenBoard && "1".equals(entity.is_board()) && TextUtils.isEmpty(boardNumber)) {
                    ToastUtils.showShort("请选择板号");
                    return;
                }

                double number = NumberUtils.toDouble(etNumber);
                double weight = NumberUtils.toDouble(etWeight);
                double price = NumberUtils.toDouble(tvPrice);

                // 计算小计
                double subTotal;
                // Same subtotal rule as count(), recomputed here only for the range check; it is
                // not stored on the item.
                if (!entity.isFixed() && !TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
                    subTotal = NumberUtils.mul(weight - NumberUtils.toDouble(entity.getTare()), price);
                } else {
                    subTotal = NumberUtils.mul(number, price);
                }

                // A false result from GoodUtil.isBeyond rejects the confirm with a toast and
                // leaves the dialog open.
                if (!GoodUtil.isBeyond(subTotal)) {
                    ToastUtils.showShort("已超出数值范围！");
                    return;
                }

                // 数量为空且非定装时按0处理
                boolean isZeroAcceptable = !TextUtils.isEmpty(etNumber.getText().toString())
                        || entity.isFixed();
                if (!isZeroAcceptable) {
                    number = 0;
                }

                // 未启用公斤时，重量乘以0.5
                if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
                    weight = 0.5 * weight;
                }


                // The item is changed in place before the callback, so a caller holding the same
                // GoodsItem sees the new values even if no listener is set.
                entity.setPackageValue(number + "");
                entity.setWeight(weight + "");
                // Unit fields and cost price are written back only for multi-unit items; cost
                // price is taken from the displayed price text.
                if (TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
                    entity.setUnit_level(unitLevel);
                    entity.setUnit_id(unitId);
                    entity.setUnit_name(unitName);
                    entity.setCost_price(tvPrice.getText().toString());
                }
                entity.setBoard_id(boardId);
                entity.setBoard_number(boardNumber);
                entity.setMarket_value(NumberUtils.toStringDecimal(etWorth.getText()));

                // Without a listener the dialog stays open after Finish.
                if (onClickListener != null) {
                    dialog.dismiss();
                    onClickListener.onConfirm(entity);
                }
            }

        });
    }

    /**
     * Chooses the layout from ifFixed in this order: multi-unit, bulk, fixed, then the rest.
     * Multi-unit shows a unit picker and count only; bulk shows weight only; fixed shows count
     * and, with fixed weight on, a disabled weight row; others show both. It then fills name,
     * price, board and prefilled values, sets the number filter and computes the subtotal.
     */
    private void setGoodData() {

        String nameStr;
        String priceStr;
        if (TextUtils.isEmpty(entity.getUnit_level())) {
            unitLevel = "1";
        } else {
            unitLevel = entity.getUnit_level();
        }
        if (TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            vgNumber.setVisibility(View.VISIBLE);
            vgWeight.setVisibility(View.GONE);

            viewUnitNumber.setVisibility(View.VISIBLE);
            ProductMultiUnitItemEntity itemEntity = null;
            // Finds the unit whose level matches unitLevel; with no match the unit name stays
            // unset and the price becomes empty, which formats as the zero case of NumberUtils.
            for (ProductMultiUnitItemEntity _itemEntity : entity.getUnit_list()) {
                if (unitLevel.equals(_itemEntity.getLevel())) {
                    itemEntity = _itemEntity;
                    break;
                }
            }
            if (itemEntity != null) {
                unitId = itemEntity.getUnit_id();
                unitName = itemEntity.getName();
                tvUnitNumber.setText(unitName);
                priceStr = itemEntity.getCost_price();
            } else {
                priceStr = "";
            }

            nameStr = "数量";
        } else if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            viewUnitNumber.setVisibility(View.GONE);
            vgNumber.setVisibility(View.GONE);
            vgWeight.setVisibility(View.VISIBLE);

            nameStr = "-";
            priceStr = UnitUtils.INSTANCE.getPriceWithUnit(entity.getCost_price());
        } else if (TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
            vgNumber.setVisibility(View.VISIBLE);
            viewUnitNumber.setVisibility(View.GONE);
            if (isOpenFixedWeight) {
                vgWeight.setVisibility(View.VISIBLE);
                vgWeight.setEnabled(false);
            } else {
                vgWeight.setVisibility(View.GONE);
            }
            // Fixed items take the cost price as stored, while bulk and other items pass it
            // through UnitUtils.getPriceWithUnit for the current weight unit.
            nameStr = String.format("数量（%s）", entity.getPackage_unit_name());
            priceStr = entity.getCost_price();
        } else {
            vgNumber.setVisibility(View.VISIBLE);
            viewUnitNumber.setVisibility(View.GONE);
            vgWeight.setVisibility(View.VISIBLE);

            nameStr = String.format("数量（%s）", entity.getPackage_unit_name());
            priceStr = UnitUtils.INSTANCE.getPriceWithUnit(entity.getCost_price());
        }

        tvName.setText(entity.getName());
        tvPrice.setText(NumberUtils.toStringDecimal(priceStr));
        tvNumber.setText(nameStr);
        tvWeight.setText(String.format("重量（%s）", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        boardNumber = entity.getBoard_number();
        boardId = entity.getBoard_id();
        // The board row appears when the board feature is on and the item is board-managed or
        // already carries a board number.
        if (isOpenBoard && ("1".equals(entity.is_board()) || !TextUtils.isEmpty(boardNumber))) {
            llSelectBoard.setVisibility(View.VISIBLE);
            tvBoardNumber.setText(entity.getBoard_number());
        } else {
            llSelectBoard.setVisibility(View.GONE);
        }
        // Must follow the unitLevel assignment above, since the filter choice depends on it.
        setNumberInputFilter();
        // A positive count is formatted; an explicit zero string shows "0"; an empty value leaves
        // the field blank so it can be treated as empty on Finish.
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            etNumber.setText(NumberUtils.toStringDecimal(entity.getPackageValue()));
        } else if (!TextUtils.isEmpty(entity.getPackageValue())
                && NumberUtils.toDouble(entity.getPackageValue()) == 0){
            etNumber.setText("0");
        }
        // Weight and worth are prefilled only when positive, so zero or empty values show a blank
        // field.
        if (NumberUtils.toDouble(entity.getWeightWithUnit()) > 0) {
            etWeight.setText(NumberUtil.numberDeal2(entity.getWeightWithUnit()));
        }
        if (NumberUtils.toDouble(entity.getMarket_value()) > 0) {
            etWorth.setText(NumberUtil.numberDeal2(entity.getMarket_value()));
        }

        // 计算总价
        count();
    }

    /**
     * Updates the chosen board and replaces the displayed price with the given one, converted for
     * weight unit according to whether the item is fixed or multi-unit, then recomputes the
     * subtotal.
     */
    public void setBoardId(String boardId, String boardNumber, String price) {
        this.boardId = boardId;
        this.boardNumber = boardNumber;
        tvBoardNumber.setText(this.boardNumber);
        tvPrice.setText(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) , price)));
        count();
    }

    /**
     * Weight-based items subtract tare before pricing: weight 10, tare 1, price 3 gives (10 − 1) ×
     * 3 = 27. Fixed and multi-unit items price by count: 4 × 2.5 = 10. Values are parsed from the
     * views' text.
     */
    private void count() {
        double number = NumberUtils.toDouble(etNumber);
        double weight = NumberUtils.toDouble(etWeight);
        double price = NumberUtils.toDouble(tvPrice);
        double subTotal;
        if (!entity.isFixed() && !TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            subTotal = NumberUtils.mul(weight - NumberUtils.toDouble(entity.getTare()), price);
        } else {
            subTotal = NumberUtils.mul(number, price);
        }
        tvSubTotal.setText(NumberUtils.toStringDecimal(subTotal));
    }

    /**
     * Builds a fresh list of ProductMultiUnitEntity copies from the item's units each time, marks
     * the current unit as selected and anchors the popup to the unit view.
     */
    private void showMultiUnitPopup() {
        ProductMultiUnitSelectPop pop = new ProductMultiUnitSelectPop(mContext);

        List<ProductMultiUnitEntity> multiUnitList = new ArrayList<>();
        for (ProductMultiUnitItemEntity itemEntity : entity.getUnit_list()) {
            ProductMultiUnitEntity unitEntity = new ProductMultiUnitEntity();
            unitEntity.setUnit_id(itemEntity.getUnit_id());
            unitEntity.setName(itemEntity.getName());
            unitEntity.setLevel(itemEntity.getLevel());
            unitEntity.setCost_price(itemEntity.getCost_price());
            multiUnitList.add(unitEntity);
        }
        ProductMultiUnitSelectAdapter adapter = new ProductMultiUnitSelectAdapter(multiUnitList);
        adapter.setSelectUnitId(unitId);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            ProductMultiUnitEntity selectedItemEntity = (ProductMultiUnitEntity) adapter1.getItem(position);
            // Picking the already-active level just closes the popup, keeping the entered count.
            if (unitLevel.equals(selectedItemEntity.getLevel())) {
                pop.dismiss();
                return;
            }

            unitLevel = selectedItemEntity.getLevel();
            unitId = selectedItemEntity.getUnit_id();
            unitName = selectedItemEntity.getName();
            // Switching to level "1" clears the count before the integer-only filter is installed
            // below; other levels keep the entered value.
            if ("1".equals(unitLevel)) {
                etNumber.setText(null);
            }
            setNumberInputFilter();
            tvUnitNumber.setText(selectedItemEntity.getName());
            // The unit's own cost price replaces any price set by setBoardId.
            tvPrice.setText(NumberUtils.toStringDecimal(selectedItemEntity.getCost_price()));
            count();
            pop.dismiss();
        });

        pop.setAdapter(adapter);
        pop.show(viewUnitNumber);
    }

    /**
     * Only level "1" of a fixed multi-unit item restricts the count to integers; every other case
     * allows two decimals.
     */
    private void setNumberInputFilter() {
        InputFilter[] filters;
        if (unitLevel.equals("1") && TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            InputFilter integerValueFilter = new IntegerValueFilter();
            filters = new InputFilter[]{integerValueFilter};
        } else {
            InputFilter floorValueFilter = new FloorValueFilter().setDigits(2);
            filters = new InputFilter[]{floorValueFilter};
        }
        etNumber.setFilters(filters);
    }


    /**
     * Requires createDialog first, since dialog and entity are set there. Hides the system soft
     * keyboard so only the custom keypad shows, then focuses weight for bulk items and the count
     * for all others.
     */
    public void show() {
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            touch("2");
        } else {
            touch("1");
        }
    }

    public void dismiss() {
        // Safe to call before createDialog or when already closed.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Receives the confirmed item on Finish and the delete tap; left null, Finish edits the item
     * without closing.
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnClickListener {
        void onConfirm(GoodsItem item);
        void onRemove();
    }
}
