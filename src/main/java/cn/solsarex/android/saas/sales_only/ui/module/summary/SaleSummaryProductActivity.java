/*
 * Drives a paged product sales summary screen whose date range and filters live in one shared
 * search entity. Each range button, the custom date dialog and the search screen result write into
 * that entity, then trigger a reload. The presenter sends the entity to the summary service and
 * returns the page to showSaleSummaryProductList, which fills the list header totals before
 * handing the rows to the paging base class. Tapping a row copies the entity into a per-product
 * filter for the detail screen, and the title can swap this screen for the performance detail
 * summary.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity;
import cn.solsarex.android.common.util.BeanUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProduct;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductList;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.RadioGroupWithLayout;
import cn.solsarex.android.saas.sales_only.ui.widget.SaleSummaryProductAdapter;
import cn.solsarex.android.saas.sales_only.util.DateUtil;
import cn.solsarex.android.saas.sales_only.util.TimeUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Acts as the paged list view: the base class supplies adapter, list, listData and layoutManager,
 * while this class supplies the header, the filters and the load call.
 */
public class SaleSummaryProductActivity extends PullToRefreshActivity<SaleSummaryProductAdapter, SaleSummaryProduct> implements View.OnClickListener{
    @BindView(R.id.rg)
    RadioGroupWithLayout rg;
    @BindView(R.id.tv_today)
    RoundTextView tv_today;
    @BindView(R.id.tv_yesterday)
    RoundTextView tv_yesterday;
    @BindView(R.id.tv_week)
    RoundTextView tv_week;
    @BindView(R.id.tv_month)
    RoundTextView tv_month;
    @BindView(R.id.tv_custom)
    RoundTextView tv_custom;
    @BindView(R.id.rb_custom)
    RadioButton rb_custom;

    /**
     * These header views belong to the inflated list header, not the activity layout, so they are
     * looked up in onCreateAdapter instead of being bound by ButterKnife.
     */
    TextView tv_sell_summary_value;
    TextView tv_sell_summary_package;
    TextView tv_sell_summary_weight;
    TextView tv_sell_summary_weight_unit;
    TextView tv_sell_count;
    TextView tv_sell_type;
    TextView tv_date_show;

    private TextView tv_title;
    private Unbinder unbinder;
    /**
     * True while the switch dialog is open; it stops a second tap on the title from stacking
     * another dialog.
     */
    private boolean mIsShow=false;

    private SaleSummaryProductActivity_Presenter presenter = new SaleSummaryProductActivity_Presenter(this);
    /**
     * Shared filter state read by every load; it is reassigned wholesale when the search screen
     * returns a result.
     */
    private SaleSummaryProductSearchEntity searchEntity = new SaleSummaryProductSearchEntity();
    /**
     * Evaluated once when the activity is constructed: a stored id that is empty or "0" means not
     * owner-sell, and any other value disables the title switch.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id"))
            && !"0".equals(SpUtils.getString("sp_owner_sell_id"));
    @Override
    protected SaleSummaryProductAdapter onCreateAdapter() {
        SaleSummaryProductAdapter adapter = new SaleSummaryProductAdapter(list);
        View view = LayoutInflater.from(this).inflate(R.layout.view_sell_summary_head_aems, null);
        tv_sell_summary_value = view.findViewById(R.id.tv_sell_summary_value);
        tv_sell_summary_package = view.findViewById(R.id.tv_sell_summary_package);
        tv_sell_summary_weight = view.findViewById(R.id.tv_sell_summary_weight);
        tv_sell_summary_weight_unit = view.findViewById(R.id.tv_sell_summary_weight_unit);
        tv_sell_count = view.findViewById(R.id.tv_sell_count);
        tv_sell_type = view.findViewById(R.id.tv_sell_type);
        tv_date_show = view.findViewById(R.id.tv_date_show);
        // Attaching the header here makes the totals row scroll as the list's first item rather
        // than staying fixed above it.
        adapter.setHeaderView(view);
        return adapter;
    }
    @Override
    protected int getContentResId() {
        return R.layout.activity_sale_summary_product;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this);
        adapter.setLayoutManager((LinearLayoutManager) layoutManager);
        setToolBarView();
        // When not working, both dates are today and the today button is selected; when working,
        // both dates come from the stored working date and the custom button is shown as selected.
        if (!SpUtils.getBoolean("sp_working",false)){
            //待上班
            searchEntity.begin_date=DateUtil.getDate();
            searchEntity.end_date=DateUtil.getDate();
            rg.check(R.id.rb_today);
        }else{
            //上班中
            searchEntity.begin_date=SpUtils.getString("sp_tdate");
            searchEntity.end_date=SpUtils.getString("sp_tdate");
            rg.check(R.id.rb_custom);
        }
        tv_date_show.setText(String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date));
        // The listener is attached only after the initial check above, so that first selection
        // runs none of these branches and triggers no extra reload.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rb_today:
                    searchEntity.begin_date=TimeUtil.getDate();
                    searchEntity.end_date=TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_yesterday:
                    searchEntity.begin_date=TimeUtil.getPastDate(1);
                    searchEntity.end_date=TimeUtil.getPastDate(1);
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_week:
                    // Six days back through today is a seven-day inclusive range, so the week
                    // button spans seven dates ending today.
                    searchEntity.begin_date=TimeUtil.getPastDate(6);
                    searchEntity.end_date=TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_month:
                    // Likewise 29 days back through today gives a thirty-day inclusive range.
                    searchEntity.begin_date=TimeUtil.getPastDate(29);
                    searchEntity.end_date=TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                // Choosing custom only restyles the buttons and keeps the current dates; the
                // reload waits until a range is confirmed in the dialog opened by the click
                // listener below.
                case R.id.rb_custom:
                    refreshDate();
                    break;
            }
        });
        rb_custom.setOnClickListener(v -> {
            DateSelectUtils mDateInstance=new DateSelectUtils(SaleSummaryProductActivity.this);
            // The dialog opens on the current range and, on confirm, writes both dates, updates
            // the range label, reloads and closes itself; cancelling leaves the filter unchanged.
            mDateInstance.showDateDialog(searchEntity.begin_date, searchEntity.end_date, new DateSelectUtils.Listener() {
                @Override
                public void onConfirm(String begin_date, String end_date) {
                    searchEntity.begin_date=begin_date;
                    searchEntity.end_date=end_date;
                    tv_date_show.setText(String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date));
                    refresh();
                    mDateInstance.dismiss();
                }
            },0,false,0,false);
        });
    }

    /**
     * Gives the selected range button the red background with white text and every other one the
     * grey background with dark text, then rewrites the range label from the current dates.
     */
    private void refreshDate() {
        tv_today.setRvBackgroundColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_today ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_today.setTextColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_today ? R.color.white : R.color.color_374151));

        tv_yesterday.setRvBackgroundColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_yesterday ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_yesterday.setTextColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_yesterday ? R.color.white : R.color.color_374151));

        tv_week.setRvBackgroundColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_week ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_week.setTextColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_week ? R.color.white : R.color.color_374151));

        tv_month.setRvBackgroundColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_month ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_month.setTextColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_month ? R.color.white : R.color.color_374151));

        tv_custom.setRvBackgroundColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_custom ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_custom.setTextColor(ContextCompat.getColor(this,
                rg.getCheckedRadioButtonId() == R.id.rb_custom ? R.color.white : R.color.color_374151));
        tv_date_show.setText(String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date));
    }

    private void setToolBarView() {
        View toolBar = LayoutInflater.from(this).inflate(R.layout.view_toolbar_good_report,null);
        setToolbarContainer(toolBar);
        tv_title = findViewById(R.id.tv_title);
        // For owner-sell users the dropdown arrow is removed and the title is disabled, so the
        // switch dialog cannot be reached from here.
        if (isOwnerSell) {
            tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_title.setEnabled(false);
        }
        tv_title.setText("商品销售汇总");
        tv_title.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
    }

    @Override
    public void onLoad(boolean isRefresh) {
        // The page start comes from the paging helper for either a refresh or a next page; the
        // page size is fixed by Constant.PAGE_NUM.
        presenter.getSaleSummaryProductList(listData.getPageStart(isRefresh), Constant.PAGE_NUM,searchEntity);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SaleSummaryProduct product = (SaleSummaryProduct) adapter.getItem(position);
        // Works on a copy so that filters added for one product never leak into this screen's own
        // search entity.
        SaleSummaryProductSearchEntity entity= BeanUtils.copy(searchEntity,SaleSummaryProductSearchEntity.class);
        entity.product_id=product.getProduct_id();
        entity.product_name=product.getDefine_name();
        // A merged row covers several boards, so the board is passed only when the row is merged
        // neither by batch nor by agent; for example is_merge "0" with is_agent_merge "1" passes
        // the batch but neither the board nor the agent.
        if (!"1".equals(product.getIs_merge()) && !"1".equals(product.getIs_agent_merge())) {
            entity.board_id = product.getBoard_id();
            entity.board_number = product.getBoard_number();
        }
        // A row merged by batch spans several batches, so no single batch number is passed.
        if (!"1".equals(product.getIs_merge())) {
            entity.batch_number = product.getBatch_number();
        }
        // A row merged by agent spans several agents, so the agent id is left unset.
        if (!"1".equals(product.getIs_agent_merge())) {
            entity.agent_sell_id = product.getAgent_sell_id();
        }
        entity.product_type_id = product.getProdyct_type_id();
        entity.product_type_name = product.getProdyct_type_name();
        entity.owner_id = product.getOwner_id();
        entity.owner_name = product.getOwner_name();
        SaleSummaryProductDetailActivity.startActivity(this,entity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * Fills the header from the page totals; amount, package, weight and the two counts go through
     * NumberUtils.toStringDecimal, and the amount is then formatted as money.
     */
    private void initHeaderView(SaleSummaryProductList.Total total) {
        tv_sell_summary_value.setText(UnitUtils.INSTANCE.formatMoneyText(NumberUtils.toStringDecimal(total.getAmount())));
        tv_sell_summary_package.setText(NumberUtils.toStringDecimal(total.getPackage_()));
        tv_sell_summary_weight.setText(NumberUtils.toStringDecimal(total.getWeight()));
        tv_sell_summary_weight_unit.setText(String.format("重量(%s)", total.getWeight_unit_str()));
        tv_sell_count.setText(NumberUtils.toStringDecimal(total.getSell_count()));
        tv_sell_type.setText(NumberUtils.toStringDecimal(total.getCat_count()));
    }

    /**
     * Called by the presenter on success; the header is filled before the rows are passed to the
     * base class, so every page, including the next one, refreshes the totals.
     */
    public void showSaleSummaryProductList(SaleSummaryProductList data) {
        initHeaderView(data.getTotal());
        onLoadSuccess(data);
    }

    @Override
    protected void showListEmpty() {
        // A fresh empty view is inflated each time the base class reports an empty list.
        adapter.setEmptyView(getEmptyView());
    }

    private View getEmptyView(){
        View v = View.inflate(this,R.layout.layout_common_empty_view,null);
        TextView textView = v.findViewById(R.id.iv);
        textView.setText("暂无数据");
        return v;
    }



    /**
     * Flips the title arrow up, shows a dropdown that highlights the sales summary entry, and
     * restores the down arrow and clears mIsShow when it closes.
     */
    private void showSwitchDialog() {
        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_triangle_up, 0);
        mIsShow=true;
        View view=LayoutInflater.from(this).inflate(R.layout.dialog_good_report_switch,null);
        TextView tv_sale_summary = view.findViewById(R.id.tv_sale_summary);//销售汇总
        TextView tv_performance_details = view.findViewById(R.id.tv_performance_details);//绩效明细
        tv_sale_summary.setTextColor(ContextCompat.getColor(SaleSummaryProductActivity.this,R.color.color_F40C0C));
        tv_sale_summary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_performance_details.setTextColor(ContextCompat.getColor(SaleSummaryProductActivity.this,R.color.color_2f));
        tv_performance_details.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ViewHolder viewHolder=new ViewHolder(view);
        // Anchored to the top with an 80 dp top margin so the dropdown opens below the toolbar
        // area.
        DialogPlus dialog=DialogPlus.newDialog(this).setContentHolder(viewHolder)
                .setGravity(Gravity.TOP)
                .setMargin(0, UiUtils.dp2px(this, 80.0f),0,0)
                .setOnDismissListener(dialog1 -> {
                    mIsShow=false;
                    tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_triangle_down, 0);
                }).create();
        dialog.show();
        tv_sale_summary.setOnClickListener(v -> dialog.dismiss());
        // Picking performance details closes the dropdown and, 300 ms after that dismiss call,
        // opens the other screen without a transition animation and finishes this one, so the two
        // screens replace each other instead of stacking.
        tv_performance_details.setOnClickListener(v -> {
            dialog.dismiss();
            new Handler().postDelayed(() -> {
                startActivity(new Intent(activity,PerformanceDetailSummaryActivity.class));
                overridePendingTransition(0,0);
                finish();
            }, 300);
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //搜索
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == Constant.REQUEST_CODE_SEARCH) {
                // The returned entity replaces all filters, including the dates. A result without
                // an entity keeps the previous filter and does not reload.
                SaleSummaryProductSearchEntity result = (SaleSummaryProductSearchEntity) data.getSerializableExtra("intent_search_entity");
                if(result == null){
                    return;
                }
                searchEntity = result;

                // Reloads with isRefresh false, which restarts from the first page.
                onLoad(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //标题，切换销售汇总和绩效明细
            case R.id.tv_title:
                // Ignores taps while the dropdown is already open; mIsShow is reset only by the
                // dismiss listener.
                if(!mIsShow){
                    showSwitchDialog();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // Passes the current filter to the search screen; its result comes back through
                // onActivityResult, which replaces the filter.
                SaleSummaryProductSearchActivity.startActivity(this, searchEntity, false);
                break;
        }
    }
}
