/*
 * Shows a paged, pull-to-refresh list of product sale detail rows under a header of totals,
 * filtered by a search entity that arrives with the launching intent. Date tabs in a radio group
 * rewrite that entity's begin and end dates, restyle the tab labels through refreshDate, and
 * reload the list; the custom tab opens a date dialog instead. Each load goes through the
 * presenter, which calls back showSaleSummaryProductDeatlList to feed both the base list and the
 * header totals. The toolbar's right button opens a search screen, and a matching result replaces
 * the whole search entity and reloads.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetail;
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetailList;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.RadioGroupWithLayout;
import cn.solsarex.android.saas.sales_only.ui.widget.SaleSummaryProductDetailAdapter;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils;
import cn.solsarex.android.saas.sales_only.util.TimeUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 商品销售明细表
 */
public class SaleSummaryProductDetailActivity extends PullToRefreshActivity<SaleSummaryProductDetailAdapter, SaleSummaryProductDetail> implements View.OnClickListener {
    /**
     * Its checked id decides which date range is active, and refreshDate reads it to choose each
     * label's colours.
     */
    @BindView(R.id.rg)
    RadioGroupWithLayout rg;

    /**
     * Tab labels with no logic of their own; refreshDate gives the label of the checked tab the
     * highlight colours and every other label the plain ones.
     */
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
    /**
     * Gets a click listener rather than relying on checked-change events, so tapping it while it
     * is already checked still opens the date dialog.
     */
    @BindView(R.id.rb_custom)
    RadioButton rb_custom;
    /**
     * Not bound by ButterKnife: it lives in the list header and is only assigned in
     * onCreateAdapter, so onInit relies on the adapter having been created before it runs.
     */
    TextView tv_date_show;

    /**
     * Header total fields, looked up in onCreateAdapter and filled by initHeaderView whenever a
     * response carries a total.
     */
    TextView tv_sell_summary_value;
    TextView tv_sell_summary_package;
    TextView tv_sell_summary_weight;
    TextView tv_sell_summary_weight_unit;
    TextView tv_sell_count;
    TextView tv_sell_type;

    /**
     * Kept so onDestroy can release the bound views.
     */
    private Unbinder unbinder;


    /**
     * The presenter keeps this activity to deliver results and to tie each request to its
     * lifecycle.
     */
    private SaleSummaryProductDetailActivity_Presenter presenter = new SaleSummaryProductDetailActivity_Presenter(this);
    /**
     * Replaced in onInit by the intent extra; the date tabs and the dialog mutate this one object,
     * and every load sends its current values.
     */
    private SaleSummaryProductSearchEntity searchEntity = new SaleSummaryProductSearchEntity();

    /**
     * The entity travels as a Serializable extra under the same key that onInit reads back.
     */
    public static void startActivity(Activity activity, SaleSummaryProductSearchEntity searchEntity) {
        Intent intent = new Intent(activity, SaleSummaryProductDetailActivity.class);
        intent.putExtra("intent_search_entity", searchEntity);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_sale_summary_product_detail;
    }

    @Override
    protected SaleSummaryProductDetailAdapter onCreateAdapter() {
        SaleSummaryProductDetailAdapter adapter =  new SaleSummaryProductDetailAdapter(list);
        // Inflated with no parent and handed to the adapter as its header, so the totals scroll
        // together with the rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_sell_summary_head_aems, null);

        tv_sell_summary_value = headerView.findViewById(R.id.tv_sell_summary_value);
        tv_sell_summary_package = headerView.findViewById(R.id.tv_sell_summary_package);
        tv_sell_summary_weight = headerView.findViewById(R.id.tv_sell_summary_weight);
        tv_sell_summary_weight_unit = headerView.findViewById(R.id.tv_sell_summary_weight_unit);
        tv_sell_count = headerView.findViewById(R.id.tv_sell_count);
        tv_sell_type = headerView.findViewById(R.id.tv_sell_type);
        tv_date_show = headerView.findViewById(R.id.tv_date_show);


        adapter.setHeaderView(headerView);
        return adapter;
    }

    @Override
    protected boolean isAutoLoad() {
        // The first load is started at the end of onInit instead, once the search entity from the
        // intent is in place.
        return false;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this);
        setToolBarView();

        // The extra is a precondition: without it searchEntity becomes null and the date
        // formatting two lines below cannot run.
        searchEntity = (SaleSummaryProductSearchEntity) getIntent().getSerializableExtra("intent_search_entity");

        // Checked before the listener is attached, so this initial check triggers no reload;
        // incoming dates are shown as a custom range.
        rg.check(R.id.rb_custom);
        tv_date_show.setText(String.format("(%s 至 %s)",searchEntity.begin_date,searchEntity.end_date));
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_today:
                    searchEntity.begin_date = TimeUtil.getDate();
                    searchEntity.end_date = TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_yesterday:
                    // Yesterday uses the same day, one day back, for both ends of the range.
                    searchEntity.begin_date = TimeUtil.getPastDate(1);
                    searchEntity.end_date = TimeUtil.getPastDate(1);
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_week:
                    // Offsets 6 through 0 give seven days including today; the month tab likewise
                    // spans 30 days.
                    searchEntity.begin_date = TimeUtil.getPastDate(6);
                    searchEntity.end_date = TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                case R.id.rb_month:
                    searchEntity.begin_date = TimeUtil.getPastDate(29);
                    searchEntity.end_date = TimeUtil.getDate();
                    refreshDate();
                    refresh();
                    break;
                // Custom only restyles and keeps the current dates without reloading; a new range
                // and reload come from the dialog opened by rb_custom's click listener.
                case R.id.rb_custom:
                    refreshDate();
                    break;
            }
        });


        rb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSelectUtils dateSelectUtils = new DateSelectUtils(SaleSummaryProductDetailActivity.this);
                // The dialog opens on the current range; onConfirm writes the chosen dates back,
                // updates the header text, reloads, then closes the dialog.
                dateSelectUtils.showDateDialog(searchEntity.begin_date, searchEntity.end_date, new DateSelectUtils.Listener() {
                    @Override
                    public void onConfirm(String startTime, String endTime) {
                        searchEntity.begin_date = startTime;
                        searchEntity.end_date = endTime;
                        tv_date_show.setText(String.format("(%s 至 %s)",searchEntity.begin_date,searchEntity.end_date));
                        refresh();
                        dateSelectUtils.dismiss();
                    }
                }, 0, false, 0, false);
            }
        });

        // The only automatic load, made after the listeners are set and the search entity has been
        // read.
        onLoad(false);
    }


    /**
     * The custom toolbar must be attached by setToolbarContainer before the findViewById lookups
     * below can find its title and buttons.
     */
    private void setToolBarView() {
        setToolbarContainer(LayoutInflater.from(this).inflate(R.layout.view_toolbar_good_report, null));
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvTitle.setText("商品销售明细表");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_tool_right).setOnClickListener(this);
    }


    @Override
    public void onLoad(boolean isRefresh) {
        // The page start comes from the base list state for this refresh flag, the page size is
        // fixed, and all filters come from searchEntity.
        presenter.getSaleSummaryProductDetailList(listData.getPageStart(isRefresh), Constant.PAGE_NUM, searchEntity);
    }

    /**
     * Exactly one label, the one matching the checked radio button, gets the highlight background
     * with white text; the rest revert to plain colours, and the header date text is rewritten.
     */
    private void refreshDate(){
        tv_today.setRvBackgroundColor(ContextCompat.getColor(this, rg.getCheckedRadioButtonId() == R.id.rb_today ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_today.setTextColor(ContextCompat.getColor(this,rg.getCheckedRadioButtonId() == R.id.rb_today ? R.color.white:R.color.color_374151));
        tv_yesterday.setRvBackgroundColor(ContextCompat.getColor(this, rg.getCheckedRadioButtonId() == R.id.rb_yesterday ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_yesterday.setTextColor(ContextCompat.getColor(this,rg.getCheckedRadioButtonId() == R.id.rb_yesterday ? R.color.white:R.color.color_374151));
        tv_week.setRvBackgroundColor(ContextCompat.getColor(this, rg.getCheckedRadioButtonId() == R.id.rb_week ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_week.setTextColor(ContextCompat.getColor(this,rg.getCheckedRadioButtonId() == R.id.rb_week ? R.color.white:R.color.color_374151));
        tv_month.setRvBackgroundColor(ContextCompat.getColor(this, rg.getCheckedRadioButtonId() == R.id.rb_month ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_month.setTextColor(ContextCompat.getColor(this,rg.getCheckedRadioButtonId() == R.id.rb_month ? R.color.white:R.color.color_374151));
        tv_custom.setRvBackgroundColor(ContextCompat.getColor(this, rg.getCheckedRadioButtonId() == R.id.rb_custom ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tv_custom.setTextColor(ContextCompat.getColor(this,rg.getCheckedRadioButtonId() == R.id.rb_custom ? R.color.white:R.color.color_374151));
        tv_date_show.setText(String.format("(%s 至 %s)",searchEntity.begin_date,searchEntity.end_date));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Taps that follow too quickly are dropped, so a double tap opens at most one order
        // screen.
        if (ClickUtils.isFastDoubleShortClick()) {
            return;
        }
        SaleSummaryProductDetail item = (SaleSummaryProductDetail) adapter.getItem(position);
        // Rows lacking either the deal type id or the deal id are not clickable through to an
        // order.
        if (!TextUtils.isEmpty( item.getDeal_type_id()) && !TextUtils.isEmpty(item.getDeal_id())){
            OrderJumpUtils.INSTANCE.jump(this,  item.getDeal_type_id(), item.getDeal_id());
        }

    }

    /**
     * The amount goes through the money formatter, while package, weight, sell count and category
     * count are shown as plain decimals, with the weight label carrying its unit.
     */
    private void initHeaderView(SaleSummaryProductDetailList.Total total) {
        tv_sell_summary_value.setText(UnitUtils.INSTANCE.formatMoneyText(NumberUtils.toStringDecimal(total.getAmount())));
        tv_sell_summary_package.setText(NumberUtils.toStringDecimal(total.getPackage_()));
        tv_sell_summary_weight.setText(NumberUtils.toStringDecimal(total.getWeight()));
        tv_sell_summary_weight_unit.setText(String.format("重量(%s)", total.getWeight_unit_str()));
        tv_sell_count.setText(NumberUtils.toStringDecimal(total.getSell_count()));
        tv_sell_type.setText(NumberUtils.toStringDecimal(total.getCat_count()));
    }

    /**
     * A null response is ignored entirely, and without a total the header keeps its previous
     * values while the rows still update.
     */
    public void showSaleSummaryProductDeatlList(SaleSummaryProductDetailList list) {
        if (list != null) {
            onLoadSuccess(list);
            if (list.getTotal() != null) {
                initHeaderView(list.getTotal());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Only a successful search result is handled; it replaces the whole search entity and
            // reloads.
            if (requestCode == Constant.REQUEST_CODE_SEARCH){
                SaleSummaryProductSearchEntity result = (SaleSummaryProductSearchEntity) data.getSerializableExtra("intent_search_entity");
                if (result == null) { return; }
                searchEntity = result;
                onLoad(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_tool_right:
                SaleSummaryProductDetailSearchActivity.startActivity(this, searchEntity);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bound views after the base teardown has run.
        unbinder.unbind();
    }

    @Override
    protected void showListEmpty() {
        // The empty view carries a fixed hint and is rebuilt on each call.
        adapter.setEmptyView(getEmptyView());
    }

    private View getEmptyView() {
        View view = View.inflate(this, R.layout.layout_common_empty_view, null);
        TextView tvHint = view.findViewById(R.id.tv_hint);
        tvHint.setText("暂无数据");
        return view;
    }
}
