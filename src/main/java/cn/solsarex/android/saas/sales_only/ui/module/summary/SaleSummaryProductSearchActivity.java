/*
 * Edits the filter set for a product sales summary and hands it back to the screen that opened it.
 * A caller launches it through startActivity with a SaleSummaryProductSearchEntity, and onCreate
 * loads that entity into searchEntity and fills the rows through updateUI. Customer and warehouse
 * rows open picker activities, and onActivityResult copies each returned id and name into
 * searchEntity before redrawing. The four batch-type chips write product_type_id directly and
 * repaint through refreshBatchType. Confirm returns the edited entity with RESULT_OK; reset clears
 * every filter except the date range remembered in onCreate.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.solsarex.android.common.ui.activity.ToolbarActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.ProductCategory;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout;

public class SaleSummaryProductSearchActivity extends ToolbarActivity {

    @BindView(R.id.tv_customer)
    TextView tv_customer;
    @BindView(R.id.ll_warehouse)
    LinearLayout ll_warehouse;
    @BindView(R.id.tv_warehouse)
    TextView tv_warehouse;
    @BindView(R.id.ll_product)
    LinearLayout ll_product;
    @BindView(R.id.tv_product)
    TextView tv_product;
    @BindView(R.id.ll_category)
    LinearLayout ll_category;
    @BindView(R.id.tv_category)
    TextView tv_category;
    @BindView(R.id.ll_batch_type)
    LinearLayout ll_batch_type;
    @BindView(R.id.rrl_batch_type_all)
    RoundRelativeLayout rrlBatchTypeAll;
    @BindView(R.id.tv_batch_type_all)
    TextView tvBatchTypeAll;
    @BindView(R.id.iv_batch_type_all)
    ImageView ivBatchTypeAll;
    @BindView(R.id.rrl_batch_type_self_no_batch)
    RoundRelativeLayout rrlBatchTypeSelfNoBatch;
    @BindView(R.id.tv_batch_type_self_no_batch)
    TextView tvBatchTypeSelfNoBatch;
    @BindView(R.id.iv_batch_type_self_no_batch)
    ImageView ivBatchTypeSelfNoBatch;
    @BindView(R.id.rrl_batch_type_self_batch)
    RoundRelativeLayout rrlBatchTypeSelfBatch;
    @BindView(R.id.tv_batch_type_self_batch)
    TextView tvBatchTypeSelfBatch;
    @BindView(R.id.iv_batch_type_self_batch)
    ImageView ivBatchTypeSelfBatch;
    @BindView(R.id.rrl_batch_type_agent)
    RoundRelativeLayout rrlBatchTypeAgent;
    @BindView(R.id.tv_batch_type_agent)
    TextView tvBatchTypeAgent;
    @BindView(R.id.iv_batch_type_agent)
    ImageView ivBatchTypeAgent;
    @BindView(R.id.line_custom)
    View line_custom;
    @BindView(R.id.line_product_category)
    View line_product_category;

    /**
     * The single mutable filter object this screen edits; onCreate replaces it with the incoming
     * extra, reset replaces it with a fresh one, and confirm returns it to the caller.
     */
    private SaleSummaryProductSearchEntity searchEntity = new SaleSummaryProductSearchEntity();
    /**
     * Copied from the incoming entity in onCreate so reset can restore the date range; both stay
     * null when no entity was passed in.
     */
    private String tempBeginDate;
    private String tempEndDate;
    private Unbinder unbinder;
    /**
     * Set from the "isPerformance" extra in onCreate; when true, the warehouse, product and
     * category rows, the customer divider and the batch-type section are hidden.
     */
    private boolean isPerformance;
    /**
     * Evaluated once when the activity instance is constructed, from the stored "sp_owner_sell_id"
     * preference: true only when that value is non-empty and not "0". When true, the batch-type
     * section and the product/category divider are hidden.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id"))
            && !"0".equals(SpUtils.getString("sp_owner_sell_id"));

    /**
     * Single handler for six views; the bindings class wires each of them to this method through a
     * debouncing listener.
     */
    @OnClick({R.id.ll_category, R.id.ll_warehouse, R.id.ll_product, R.id.ll_custom, R.id.tv_reset, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_category:
                CategoryListActivity.Companion.start(this);
                break;
            case R.id.ll_warehouse:
                // Warehouse picker opened with the "isStock" and "filter_warehouse" extras; its
                // result is handled under REQUEST_CODE_WAREHOUSE in onActivityResult.
                Intent intentWarehouse = new Intent(this, WarehouseListActivity.class);
                intentWarehouse.putExtra("isStock", true);
                intentWarehouse.putExtra("filter_warehouse", "1");
                startActivityForResult(intentWarehouse, Constant.REQUEST_CODE_WAREHOUSE);
                break;
            case R.id.ll_product:
                // Passes the current warehouse id and the current product id and name to the goods
                // picker.
                GoodsListActivity.Companion.start(this, searchEntity.warehouse_id, true, searchEntity.product_id, searchEntity.product_name);
                break;
            case R.id.ll_custom:
                Intent intentCustomer = new Intent(this, CustomerListActivity.class);
                startActivityForResult(intentCustomer, Constant.REQUEST_CODE_CUSTOMER);
                break;
            // Resets to a fresh entity but copies back the dates saved in onCreate, so only the
            // date range survives a reset.
            case R.id.tv_reset:
                searchEntity = new SaleSummaryProductSearchEntity();
                searchEntity.begin_date = tempBeginDate;
                searchEntity.end_date = tempEndDate;
                updateUI();
                break;
            // Returns the edited entity under the same "intent_search_entity" key that
            // startActivity uses to pass it in.
            case R.id.tv_confirm:
                Intent intent = new Intent();
                intent.putExtra("intent_search_entity", searchEntity);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
        }

    }

    /**
     * Launches this screen for a result under REQUEST_CODE_SEARCH; the caller receives the edited
     * entity back in its own onActivityResult.
     */
    public static void startActivity(Activity activity, SaleSummaryProductSearchEntity searchEntity, boolean isPerformance) {
        Intent intent = new Intent(activity, SaleSummaryProductSearchActivity.class);
        intent.putExtra("intent_search_entity", searchEntity);
        intent.putExtra("isPerformance", isPerformance);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_summary_product_search);
        setToolbarView();
        unbinder = ButterKnife.bind(this);
        // Null when the caller passed no entity; the branch at the end of onCreate handles that
        // case.
        searchEntity = (SaleSummaryProductSearchEntity) getIntent().getSerializableExtra("intent_search_entity");
        isPerformance = getIntent().getBooleanExtra("isPerformance", false);
        ll_warehouse.setVisibility(isPerformance ? View.GONE : View.VISIBLE);
        ll_product.setVisibility(isPerformance ? View.GONE : View.VISIBLE);
        ll_category.setVisibility(isPerformance ? View.GONE : View.VISIBLE);
        // The batch-type section is shown only when the screen is neither in performance mode nor
        // in owner-sell mode.
        ll_batch_type.setVisibility(isPerformance || isOwnerSell ? View.GONE : View.VISIBLE);
        line_product_category.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);
        line_custom.setVisibility(isPerformance ? View.GONE : View.VISIBLE);
        // A null product_type_id means the "all" chip is selected; each chip repaints only when
        // the selection actually changes.
        rrlBatchTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != null) {
                    searchEntity.product_type_id = null;
                    refreshBatchType();
                }
            }
        });
        rrlBatchTypeSelfNoBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "1") {
                    searchEntity.product_type_id = "1";
                    refreshBatchType();
                }
            }
        });
        rrlBatchTypeSelfBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "2") {
                    searchEntity.product_type_id = "2";
                    refreshBatchType();
                }
            }
        });
        rrlBatchTypeAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "3") {
                    searchEntity.product_type_id = "3";
                    refreshBatchType();
                }
            }
        });
        // Without an incoming entity the screen starts empty, updateUI is skipped and the saved
        // dates stay null. Otherwise the dates are saved for reset and the rows are filled from
        // the entity.
        if (searchEntity == null) {
            searchEntity = new SaleSummaryProductSearchEntity();
        } else {
            tempBeginDate = searchEntity.begin_date;
            tempEndDate = searchEntity.end_date;
            updateUI();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the views and click listeners attached by ButterKnife.bind in onCreate.
        unbinder.unbind();
    }

    /**
     * Inflates the common toolbar layout into the toolbar container, sets the title, and makes the
     * back icon finish the screen without setting a result.
     */
    private void setToolbarView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null);
        setToolbarContainer(view);

        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("筛选");
        ImageView backView = view.findViewById(R.id.toolbar_back);
        backView.setImageResource(R.mipmap.ic_back_black);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pushes the text filters into their rows and repaints the chips; called after onCreate, after
     * reset and after every accepted picker result.
     */
    private void updateUI() {
        tv_customer.setText(searchEntity.customer_name);
        tv_warehouse.setText(searchEntity.warehouse_name);
        tv_product.setText(searchEntity.product_name);
        tv_category.setText(searchEntity.cat_name);
        refreshBatchType();
    }

    /**
     * Paints each chip from product_type_id. The chip that matches gets a white background,
     * color_F40C0C stroke and text, and a visible icon. Every other chip gets color_F3F4F6 for
     * both background and stroke, color_111928 text, and a hidden icon. For example, with "2" only
     * the self-batch chip is highlighted; with "0" no chip matches.
     */
    private void refreshBatchType() {
        rrlBatchTypeAll.setRvBackgroundColor(ContextCompat.getColor(this,
                searchEntity.product_type_id == null ?
                        R.color.white:
                        R.color.color_F3F4F6));
        rrlBatchTypeAll.setRvStrokeColor(ContextCompat.getColor(this,
                searchEntity.product_type_id == null ?
                                R.color.color_F40C0C:
                                R.color.color_F3F4F6));
        tvBatchTypeAll.setTextColor(ContextCompat.getColor(this,
                searchEntity.product_type_id == null ?
                        R.color.color_F40C0C:
                        R.color.color_111928));
        ivBatchTypeAll.setVisibility(searchEntity.product_type_id == null ?
                View.VISIBLE:
                View.GONE);
        rrlBatchTypeSelfNoBatch.setRvBackgroundColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeSelfNoBatch.setRvStrokeColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeSelfNoBatch.setTextColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeSelfNoBatch.setVisibility("1".equals(searchEntity.product_type_id) ?
                View.VISIBLE:
                View.GONE);
        rrlBatchTypeSelfBatch.setRvBackgroundColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeSelfBatch.setRvStrokeColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeSelfBatch.setTextColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeSelfBatch.setVisibility("2".equals(searchEntity.product_type_id) ?
                View.VISIBLE:
                View.GONE);
        rrlBatchTypeAgent.setRvBackgroundColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeAgent.setRvStrokeColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeAgent.setTextColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeAgent.setVisibility("3".equals(searchEntity.product_type_id) ?
                View.VISIBLE:
                View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied only for RESULT_OK with non-null data. updateUI then runs for any
        // request code, including ones that match no branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constant.REQUEST_CODE_CUSTOMER) {
                Customer customer = (Customer) data.getSerializableExtra("intent_customer");
                searchEntity.customer_id = customer.getCustom_id();
                searchEntity.customer_name = customer.getName();
            } else if (requestCode == Constant.REQUEST_CODE_WAREHOUSE) {
                Warehouse warehouse = (Warehouse) data.getSerializableExtra("intent_warehouse");
                searchEntity.warehouse_id = warehouse.getWarehouse_id();
                searchEntity.warehouse_name = warehouse.getName();
            } else if (requestCode == Constant.REQUEST_CODE_CATEGORY_LIST) {
                ProductCategory productCategory = (ProductCategory) data.getSerializableExtra("productCategory");
                searchEntity.cat_id = productCategory.getCat_id();
                searchEntity.cat_name = productCategory.getName();
            } else if (requestCode == Constant.REQUEST_CODE_PRODUCT_TYPE) {
                // The returned label is stored as product_type_name as received. The first switch
                // maps the four known labels to "0" to "3" and anything else to "-1".
                String type = data.getStringExtra("type");
                searchEntity.product_type_name = type;
                switch (type) {
                    case "全部":
                        type = "0";
                        break;
                    case "自营非批":
                        type = "1";
                        break;
                    case "自营批":
                        type = "2";
                        break;
                    case "代卖":
                        type = "3";
                        break;
                    default:
                        type = "-1";
                        break;
                }
                // Only "0" to "3" assign an id, so an unknown label ("-1") leaves the previous
                // product_type_id unchanged while its name has still been overwritten.
                switch (type) {
                    case "0":
                        searchEntity.product_type_id = "0";
                        break;
                    case "1":
                        searchEntity.product_type_id = "1";
                        break;
                    case "2":
                        searchEntity.product_type_id = "2";
                        break;
                    case "3":
                        searchEntity.product_type_id = "3";
                        break;
                }
            } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST) {
                // An empty or absent selection clears the product filter. Either way agent_sell_id
                // and batch_number are reset, so they never outlive a new product choice.
                String productIdSelectList = data.getStringExtra("productIdSelectList");
                if (TextUtils.isEmpty(productIdSelectList)) {
                    searchEntity.product_id = null;
                    searchEntity.product_name = null;
                    searchEntity.agent_sell_id = null;
                    searchEntity.batch_number = null;
                } else {
                    searchEntity.product_id = productIdSelectList;
                    searchEntity.product_name = data.getStringExtra("productNameSelectList");
                    searchEntity.agent_sell_id = null;
                    searchEntity.batch_number = null;
                }
            }
            updateUI();
        }
    }

}
