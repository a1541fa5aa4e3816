/*
 * Runs a search form that edits the filters for a product-level sales summary query and hands them
 * back to the screen that opened it. A single SaleSummaryProductSearchEntity holds all filter
 * state: onCreate takes it from the launching intent, the four batch-type chips and each picker
 * result write into it, and updateUI and refreshBatchType redraw the widgets from it. Pickers for
 * customer, warehouse, category and other fields start from onClick and report back through
 * onActivityResult, which stores the choice and redraws the form. Submit copies the typed fields
 * into the entity and returns it as the activity result, while reset clears every filter except
 * the incoming date range.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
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
import cn.solsarex.android.saas.sales_only.ui.module.order.BoardSelectActivity;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;

public class SaleSummaryProductDetailSearchActivity extends ToolbarActivity {

    @BindView(R.id.et_order_no)
    EditText et_order_no;
    @BindView(R.id.et_trace_no)
    EditText et_trace_no;
    @BindView(R.id.et_min_amount)
    EditText et_min_amount;
    @BindView(R.id.et_max_amount)
    EditText et_max_amount;
    @BindView(R.id.tv_customer)
    TextView tv_customer;
    @BindView(R.id.tv_warehouse)
    TextView tv_warehouse;
    @BindView(R.id.tv_owner)
    TextView tv_owner;
    @BindView(R.id.tv_product)
    TextView tv_product;
    @BindView(R.id.tv_category)
    TextView tv_category;
    @BindView(R.id.tv_batch)
    TextView tv_batch;
    @BindView(R.id.ll_board_number)
    LinearLayout ll_board;
    @BindView(R.id.tv_board_number)
    TextView tv_board_number;

    @BindView(R.id.ll_owner)
    LinearLayout ll_owner;
    @BindView(R.id.ll_batch_type)
    LinearLayout ll_batch_type;
    @BindView(R.id.rrl_batch_type_all)
    RoundRelativeLayout rrlBatchTypeAll;
    @BindView(R.id.iv_batch_type_all)
    ImageView ivBatchTypeAll;
    @BindView(R.id.tv_batch_type_all)
    TextView tvBatchTypeAll;
    @BindView(R.id.rrl_batch_type_self_no_batch)
    RoundRelativeLayout rrlBatchTypeSelfNoBatch;
    @BindView(R.id.iv_batch_type_self_no_batch)
    ImageView ivBatchTypeSelfNoBatch;
    @BindView(R.id.tv_batch_type_self_no_batch)
    TextView tvBatchTypeSelfNoBatch;

    @BindView(R.id.rrl_batch_type_self_batch)
    RoundRelativeLayout rrlBatchTypeSelfBatch;
    @BindView(R.id.iv_batch_type_self_batch)
    ImageView ivBatchTypeSelfBatch;
    @BindView(R.id.tv_batch_type_self_batch)
    TextView tvBatchTypeSelfBatch;

    @BindView(R.id.rrl_batch_type_agent)
    RoundRelativeLayout rrlBatchTypeAgent;
    @BindView(R.id.iv_batch_type_agent)
    ImageView ivBatchTypeAgent;
    @BindView(R.id.tv_batch_type_agent)
    TextView tvBatchTypeAgent;

    private Unbinder unbinder;

    /**
     * The only filter state on this screen. onCreate swaps it for the caller's entity, reset
     * replaces it, and the chips, picker results and submit all change it in place.
     */
    private SaleSummaryProductSearchEntity searchEntity = new SaleSummaryProductSearchEntity();

    /**
     * The date range is shown and edited elsewhere, not here. It is saved from the incoming entity
     * so reset can put it back while clearing everything else.
     */
    private String tempBeginDate;
    private String tempEndDate;

    /**
     * Computed when the activity object is created, before onCreate, from the stored owner-sell
     * id. It is true only when that id is neither empty nor "0", and then onCreate hides the owner
     * and batch-type rows.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && !"0".equals(SpUtils.getString("sp_owner_sell_id"));

    /**
     * Opens this screen with REQUEST_CODE_SEARCH. The edited entity comes back to the caller under
     * the same "intent_search_entity" key that is used here.
     */
    public static void startActivity(Activity activity, SaleSummaryProductSearchEntity searchEntity) {
        Intent intent = new Intent(activity, SaleSummaryProductDetailSearchActivity.class);
        intent.putExtra("intent_search_entity", searchEntity);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_summary_product_detail_search);
        // Binding has to come before any view field is touched, because the bound fields are null
        // until then. The unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(SaleSummaryProductDetailSearchActivity.this);

        ll_owner.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);
        ll_batch_type.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);

        // This replaces the default entity built by the field initializer. It is null when the
        // caller passed no extra, and the null check below handles that case.
        searchEntity = (SaleSummaryProductSearchEntity) getIntent().getSerializableExtra("intent_search_entity");

        // 过滤只能输入两位小数
        InputFilter[] inputFilter = new InputFilter[]{new FloorValueFilter().setDigits(2)};
        // The allowed characters include '-', so a negative minimum or maximum amount can be
        // typed; the filter set below then limits the decimal places.
        et_min_amount.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
        et_max_amount.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
        et_min_amount.setFilters(inputFilter);
        et_max_amount.setFilters(inputFilter);

        // The board number row is shown only when the board setting is on, so board filtering
        // can't be picked otherwise.
        ll_board.setVisibility(SystemSettingsUtils.isOpenBoard() ? View.VISIBLE : View.GONE);

        // With no incoming entity the form stays blank. Otherwise the dates are kept for reset and
        // every widget is filled in from the entity.
        if (searchEntity == null) {
            searchEntity = new SaleSummaryProductSearchEntity();
        } else {
            tempBeginDate = searchEntity.begin_date;
            tempEndDate = searchEntity.end_date;

            updateUI();
        }
        // 全部
        rrlBatchTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four chips act as one single-choice group whose only state is
                // product_type_id, and null means all. The redraw is skipped when the tapped chip
                // is already the selected one.
                if (searchEntity.product_type_id != null) {
                    searchEntity.product_type_id = null;
                    refreshBatchType();
                }
            }
        });
        // 自营非批次
        rrlBatchTypeSelfNoBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "1") {
                    // Selecting this chip stores "1"; the other two typed chips store "2" and "3"
                    // in the same way. refreshBatchType then restyles all four chips, not just
                    // this one.
                    searchEntity.product_type_id = "1";
                    refreshBatchType();
                }
            }
        });
        // 自营批次
        rrlBatchTypeSelfBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "2") {
                    searchEntity.product_type_id = "2";
                    refreshBatchType();
                }
            }
        });
        // 代卖
        rrlBatchTypeAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEntity.product_type_id != "3") {
                    searchEntity.product_type_id = "3";
                    refreshBatchType();
                }
            }
        });
    }

    /**
     * Pushes every filter in the entity into its widget. It runs after an incoming entity is
     * loaded, after reset, and after each picker result, so the form always matches the entity.
     * The dates are not shown here.
     */
    private void updateUI() {
        et_order_no.setText(searchEntity.order_no);
        et_trace_no.setText(searchEntity.trace_no);

        tv_customer.setText(searchEntity.customer_name);
        tv_warehouse.setText(searchEntity.warehouse_name);
        tv_owner.setText(searchEntity.owner_name);
        tv_product.setText(searchEntity.product_name);
        tv_category.setText(searchEntity.cat_name);
        // Called here so the chip highlight is correct after reset or a picker result changes
        // product_type_id.
        refreshBatchType();
        tv_batch.setText(searchEntity.batch_number);
        tv_board_number.setText(searchEntity.board_number);

        et_min_amount.setText(searchEntity.minAmount);
        et_max_amount.setText(searchEntity.maxAmount);
    }

    /**
     * Styles each chip by comparing product_type_id against its value: null for all, then "1", "2"
     * and "3". The matching chip gets a white background, the F40C0C stroke and text colour, and a
     * visible icon; the others get F3F4F6 and dark text. For example, "2" highlights only the
     * self-batch chip, and any other value, such as "0", highlights none.
     */
    private void refreshBatchType() {
        rrlBatchTypeAll.setRvBackgroundColor(ContextCompat.getColor(this, searchEntity.product_type_id == null ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeAll.setRvStrokeColor(ContextCompat.getColor(this, searchEntity.product_type_id == null ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeAll.setTextColor(ContextCompat.getColor(this, searchEntity.product_type_id == null ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeAll.setVisibility(searchEntity.product_type_id == null ? View.VISIBLE : View.GONE);

        rrlBatchTypeSelfNoBatch.setRvBackgroundColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeSelfNoBatch.setRvStrokeColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeSelfNoBatch.setTextColor(ContextCompat.getColor(this, "1".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeSelfNoBatch.setVisibility("1".equals(searchEntity.product_type_id) ? View.VISIBLE : View.GONE);

        rrlBatchTypeSelfBatch.setRvBackgroundColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeSelfBatch.setRvStrokeColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeSelfBatch.setTextColor(ContextCompat.getColor(this, "2".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeSelfBatch.setVisibility("2".equals(searchEntity.product_type_id) ? View.VISIBLE : View.GONE);

        rrlBatchTypeAgent.setRvBackgroundColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.white : R.color.color_F3F4F6));
        rrlBatchTypeAgent.setRvStrokeColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_F3F4F6));
        tvBatchTypeAgent.setTextColor(ContextCompat.getColor(this, "3".equals(searchEntity.product_type_id) ? R.color.color_F40C0C : R.color.color_111928));
        ivBatchTypeAgent.setVisibility("3".equals(searchEntity.product_type_id) ? View.VISIBLE : View.GONE);
    }

    /**
     * One handler for the picker rows, reset and submit. Each picker is started for a result, so
     * its choice comes back through onActivityResult and not here.
     */
    @OnClick({R.id.ll_customer, R.id.ll_owner, R.id.ll_warehouse, R.id.ll_product, R.id.ll_category, R.id.tv_reset, R.id.tv_submit, R.id.ll_board_number, R.id.ll_batch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_customer:
                // The chosen customer returns under REQUEST_CODE_CUSTOMER and sets both
                // customer_id and customer_name.
                startActivityForResult(new Intent(SaleSummaryProductDetailSearchActivity.this, CustomerListActivity.class), Constant.REQUEST_CODE_CUSTOMER);
                break;
            case R.id.ll_owner:
                OwnerSelectActivity.Companion.start(this);
                break;
            case R.id.ll_warehouse: {
                Intent intent = new Intent(SaleSummaryProductDetailSearchActivity.this, WarehouseListActivity.class);
                intent.putExtra("isStock", true);
                intent.putExtra("filter_warehouse", "1");
                // The chosen warehouse returns under REQUEST_CODE_WAREHOUSE and sets warehouse_id
                // and warehouse_name; the product and board pickers below are also given that
                // warehouse_id.
                startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE);
                break;
            }
            case R.id.ll_product:
                // Passes the current warehouse and product selection to the product picker.
                // Whatever it returns also clears agent_sell_id and batch_number in
                // onActivityResult.
                GoodsListActivity.Companion.start(SaleSummaryProductDetailSearchActivity.this, searchEntity.warehouse_id, true, searchEntity.product_id, searchEntity.product_name);
                break;
            case R.id.ll_category:
                CategoryListActivity.Companion.start(SaleSummaryProductDetailSearchActivity.this);
                break;
            case R.id.ll_batch:
                BatchSelectActivity.startActivity(this);

                break;
            case R.id.ll_board_number:
                // Passes the existing filters (agent sell id, batch, warehouse, product and
                // current board) to the board picker. The board id and number it returns are
                // stored together.
                BoardSelectActivity.Companion.start(this, searchEntity.agent_sell_id, searchEntity.batch_number, searchEntity.warehouse_id ,
                        searchEntity.product_id, searchEntity.board_id, searchEntity.board_number, true);
                break;
            case R.id.tv_reset:
                // Starts from an empty entity and restores only the saved dates, so every other
                // filter is cleared. For example, a typed order number and a chosen customer
                // disappear from the form, but the date range still reaches the caller.
                searchEntity = new SaleSummaryProductSearchEntity();
                searchEntity.begin_date = tempBeginDate;
                searchEntity.end_date = tempEndDate;
                updateUI();
                break;
            case R.id.tv_submit:
                // The typed fields are copied into the entity again at submit time. Picker
                // selections were already stored as each result arrived.
                searchEntity.order_no = et_order_no.getText().toString();
                searchEntity.trace_no = et_trace_no.getText().toString();
                searchEntity.minAmount = et_min_amount.getText().toString();
                searchEntity.maxAmount = et_max_amount.getText().toString();

                // Uses the same extra key as startActivity, so the caller reads the result back
                // with the key it used to send it.
                Intent intent = new Intent();
                intent.putExtra("intent_search_entity", searchEntity);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data, is ignored and leaves the entity and the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constant.REQUEST_CODE_CUSTOMER) {
                Customer customer = (Customer) data.getSerializableExtra("intent_customer");
                searchEntity.customer_id = customer.getCustom_id();
                searchEntity.customer_name = customer.getName();
            } else if (requestCode == Constant.REQUEST_CODE_WAREHOUSE) {
                Warehouse warehouse = (Warehouse) data.getSerializableExtra("intent_warehouse");
                searchEntity.warehouse_id = warehouse.getWarehouse_id();
                searchEntity.warehouse_name = warehouse.getName();
            } else if (requestCode == Constant.REQUEST_CODE_OWNER_LIST) {
                searchEntity.owner_id = data.getStringExtra("ownerId");
                searchEntity.owner_name = data.getStringExtra("ownerName");
            } else if (requestCode == Constant.REQUEST_CODE_CATEGORY_LIST) {
                ProductCategory productCategory = (ProductCategory) data.getSerializableExtra("productCategory");
                searchEntity.cat_id = productCategory.getCat_id();
                searchEntity.cat_name = productCategory.getName();
            } else if (requestCode == Constant.REQUEST_CODE_PRODUCT_TYPE) {
                // The returned type name is stored as-is, and the four recognised names map to ids
                // "0" to "3". A name outside those four updates product_type_name but keeps the
                // previous product_type_id.
                String type = data.getStringExtra("type");
                searchEntity.product_type_name = type;
                switch (type) {
                    case "全部":
                        searchEntity.product_type_id = "0";
                        break;
                    case "自营非批":
                        searchEntity.product_type_id = "1";
                        break;
                    case "自营批":
                        searchEntity.product_type_id = "2";
                        break;
                    case "代卖":
                        searchEntity.product_type_id = "3";
                        break;
                }
            } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST) {
                // An empty selection clears the product filter. In either branch agent_sell_id and
                // batch_number are reset, so a batch or agent sale picked for an earlier product
                // does not stay attached to a new one.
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
            } else if(requestCode == Constant.REQUEST_CODE_BATCH_INFO_LIST){
                // Only the batch number is stored; no batch id comes back from this picker.
                searchEntity.batch_number = data.getStringExtra("intent_batch_info");
            } else if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST) {
                // Board id and number are both replaced, and either may be null if the picker left
                // an extra out.
                String pallectId = data.getStringExtra("BoardId");
                String pallectNumber = data.getStringExtra("BoardNumber");

                searchEntity.board_id = pallectId;
                searchEntity.board_number = pallectNumber;
            }
            // The typed fields are kept so that the redraw does not drop what the user entered.
            searchEntity.order_no = et_order_no.getText().toString();
            searchEntity.trace_no = et_trace_no.getText().toString();
            searchEntity.minAmount = et_min_amount.getText().toString();
            searchEntity.maxAmount = et_max_amount.getText().toString();
            // Redraws every widget, including the chip highlight, so the new choice shows at once.
            updateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bound view references once the activity is destroyed; no bound field is
        // used after this.
        unbinder.unbind();
    }
}
