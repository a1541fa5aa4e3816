/*
 * Binds SalesDetailActivity's layout views to its fields and sends clicks on eight views to the
 * activity's single onClick handler, in the form ButterKnife uses. The constructor looks up each
 * id under a source view, casts it to the field's type and assigns it. A missing id or wrong type
 * makes it fail with the quoted field description. The clickable views are also kept in this class
 * so unbind can detach their listeners. unbind may be called once, after which every bound field
 * on the activity is null.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.solsarex.android.saas.sales_only.R;

/**
 * The activity being bound; unbind sets it to null, which is how a second unbind call is detected.
 */
public class SalesDetailActivity_ViewBinding implements Unbinder {
    private SalesDetailActivity target;

    /**
     * References to the clickable views, kept only so unbind can remove their listeners; clickView
     * has no matching field on the activity.
     */
    private View shareView;
    private View llBoxView;
    private View llAdvanceChargeView;
    private View llFloorView;
    private View llAccountView;
    private View btnOperateView;
    private View imgModifyFeeView;
    private View clickView;

    @UiThread
    public SalesDetailActivity_ViewBinding(SalesDetailActivity target) {
        // Uses the window's decor view as the search root, so ids are looked up across the whole
        // activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SalesDetailActivity_ViewBinding(final SalesDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this view and appears in the
        // exception if the id is not found.
        view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onClick'");
        target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
        shareView = view;
        // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
        // being handled, so a quick double tap reaches onClick once; every bound view calls the
        // same onClick with the clicked View.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click handler are found and cast in one step and are not kept in this
        // class.
        target.rcyProduct = Utils.findRequiredViewAsType(source, R.id.rcy_product, "field 'rcyProduct'", RecyclerView.class);
        target.tvBoxNumber = Utils.findRequiredViewAsType(source, R.id.tv_box_number, "field 'tvBoxNumber'", TextView.class);
        target.tvBoxAmount = Utils.findRequiredViewAsType(source, R.id.tv_box_amount, "field 'tvBoxAmount'", TextView.class);
        // Each clickable view follows the same steps: find it, cast it to the field's type, keep
        // it in this class, then attach the listener.
        view = Utils.findRequiredView(source, R.id.ll_box, "field 'llBox' and method 'onClick'");
        target.llBox = Utils.castView(view, R.id.ll_box, "field 'llBox'", LinearLayout.class);
        llBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAdvancesCharge = Utils.findRequiredViewAsType(source, R.id.tv_advances_charge, "field 'tvAdvancesCharge'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_advance_charge, "field 'llAdvanceCharge' and method 'onClick'");
        target.llAdvanceCharge = Utils.castView(view, R.id.ll_advance_charge, "field 'llAdvanceCharge'", LinearLayout.class);
        llAdvanceChargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.llSettingAttr = Utils.findRequiredViewAsType(source, R.id.ll_setting_attr, "field 'llSettingAttr'", LinearLayout.class);
        target.tvPayableTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_payable_total_amount, "field 'tvPayableTotalAmount'", TextView.class);
        target.tvFloorAmount = Utils.findRequiredViewAsType(source, R.id.tv_floor_amount, "field 'tvFloorAmount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_floor, "field 'llFloor' and method 'onClick'");
        target.llFloor = Utils.castView(view, R.id.ll_floor, "field 'llFloor'", LinearLayout.class);
        llFloorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_account, "field 'llAccount' and method 'onClick'");
        target.llAccount = Utils.castView(view, R.id.ll_account, "field 'llAccount'", LinearLayout.class);
        llAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_operate, "field 'btnOperate' and method 'onClick'");
        target.btnOperate = Utils.castView(view, R.id.btn_operate, "field 'btnOperate'", Button.class);
        btnOperateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.rlAmountPop = Utils.findRequiredViewAsType(source, R.id.rl_amount_pop, "field 'rlAmountPop'", RelativeLayout.class);
        target.tvAmountPopType = Utils.findRequiredViewAsType(source, R.id.tv_amount_pop_type, "field 'tvAmountPopType'", TextView.class);
        target.rcyAmountPop = Utils.findRequiredViewAsType(source, R.id.rcy_amount_pop, "field 'rcyAmountPop'", RecyclerView.class);
        target.ivAmountPopClose = Utils.findRequiredViewAsType(source, R.id.iv_amount_pop_close, "field 'ivAmountPopClose'", ImageView.class);
        // viewSalesFee is declared as a plain View, so no cast is needed.
        target.viewSalesFee = Utils.findRequiredView(source, R.id.view_sales_fee, "field 'viewSalesFee'");
        target.llSalesFee = Utils.findRequiredViewAsType(source, R.id.ll_sales_fee, "field 'llSalesFee'", LinearLayout.class);
        target.tvSaleFeeAmount = Utils.findRequiredViewAsType(source, R.id.tv_sale_fee_amount, "field 'tvSaleFeeAmount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_modify_fee, "field 'imgModifyFee' and method 'onClick'");
        target.imgModifyFee = Utils.castView(view, R.id.img_modify_fee, "field 'imgModifyFee'", ImageView.class);
        imgModifyFeeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTotalAmountOtherOne = Utils.findRequiredViewAsType(source, R.id.tv_total_amount_other_one, "field 'tvTotalAmountOtherOne'", TextView.class);
        target.llBottomTotalAmount = Utils.findRequiredViewAsType(source, R.id.ll_bottom_total_amount, "field 'llBottomTotalAmount'", LinearLayout.class);
        target.llAcountReceivedAmount = Utils.findRequiredViewAsType(source, R.id.ll_acount_received_amount, "field 'llAcountReceivedAmount'", LinearLayout.class);
        target.tvAccountReceivedAmount = Utils.findRequiredViewAsType(source, R.id.tv_account_received_amount, "field 'tvAccountReceivedAmount'", TextView.class);
        // click_out is bound only for its click handler; the activity has no field for it, so only
        // clickView holds it.
        clickView = Utils.findRequiredView(source, R.id.click_out, "method 'onClick'");
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and then clearing this.target makes a second unbind throw
        // instead of clearing the fields again.
        SalesDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared, so the activity holds no view references
        // after unbind.
        target.tvShare = null;
        target.rcyProduct = null;
        target.tvBoxNumber = null;
        target.tvBoxAmount = null;
        target.llBox = null;
        target.tvAdvancesCharge = null;
        target.llAdvanceCharge = null;
        target.llSettingAttr = null;
        target.tvPayableTotalAmount = null;
        target.tvFloorAmount = null;
        target.llFloor = null;
        target.tvAccount = null;
        target.llAccount = null;
        target.btnOperate = null;
        target.llBottom = null;
        target.rlAmountPop = null;
        target.tvAmountPopType = null;
        target.rcyAmountPop = null;
        target.ivAmountPopClose = null;
        target.viewSalesFee = null;
        target.llSalesFee = null;
        target.tvSaleFeeAmount = null;
        target.imgModifyFee = null;
        target.tvTotalAmountOtherOne = null;
        target.llBottomTotalAmount = null;
        target.llAcountReceivedAmount = null;
        target.tvAccountReceivedAmount = null;

        // Listeners are removed before the references are dropped because each anonymous listener
        // captures the activity as target; left attached, they would keep it reachable from the
        // views.
        shareView.setOnClickListener(null);
        shareView = null;
        llBoxView.setOnClickListener(null);
        llBoxView = null;
        llAdvanceChargeView.setOnClickListener(null);
        llAdvanceChargeView = null;
        llFloorView.setOnClickListener(null);
        llFloorView = null;
        llAccountView.setOnClickListener(null);
        llAccountView = null;
        btnOperateView.setOnClickListener(null);
        btnOperateView = null;
        imgModifyFeeView.setOnClickListener(null);
        imgModifyFeeView = null;
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
