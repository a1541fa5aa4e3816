/*
 * Runs a paged, filterable stock list screen: each filter control stores its choice in a field and
 * then calls onLoad, which reads every field and asks the presenter for one page. The filters are
 * search text, category, product type, warehouse, batch, and a popup of three flags. Category and
 * warehouse first need a server list, so their checkbox starts a presenter request and the
 * presenter later calls showCatListDialog or showWareHouseListDialog; the other popups open
 * directly. The presenter answers a stock request with showStockList, which fills the summary
 * header and passes the page on. In owner-sell mode the product type is fixed to "代卖" and its
 * control is hidden.
 */
package cn.solsarex.android.saas.sales_only.ui.module.stock;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory;
import cn.solsarex.android.saas.sales_only.entity.StockList_New;
import cn.solsarex.android.saas.sales_only.entity.Stock_New;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.view.pop.CommonStringAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductTypeFilterAdapter_New;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Batch;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Product_Type;
import cn.solsarex.android.saas.sales_only.ui.view.pop.WarehouseFilterAdapter_New;
import cn.solsarex.android.saas.sales_only.ui.widget.StockAdapter_New;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * list, listData and adapter are used but not declared here, so they come from the
 * PullToRefreshActivity base; onLoad and onLoadSuccess are its paging hooks.
 */
public class StockHomeActivity_New extends PullToRefreshActivity<StockAdapter_New, Stock_New> {

    @BindView(R.id.tv_type_count)
    TextView tv_type_count;
    @BindView(R.id.tv_stock_count_title)
    TextView tv_stock_count_title;
    @BindView(R.id.tv_stock_count)
    TextView tv_stock_count;
    @BindView(R.id.tv_stock_price)
    TextView tv_stock_price;
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.cb_filter)
    CheckBox cb_filter;
    @BindView(R.id.cb_cat)
    CheckBox cb_cat;
    @BindView(R.id.cb_product_type)
    CheckBox cb_product_type;
    @BindView(R.id.view_product_type)
    View view_product_type;
    @BindView(R.id.cb_warehouse)
    CheckBox cb_warehouse;
    @BindView(R.id.cb_batch)
    CheckBox cb_batch;

    /**
     * Built in the constructor with a back reference to this activity, so it exists before onInit
     * runs.
     */
    private StockHomeActivity_New_Presenter presenter;
    private Unbinder unbinder;
    /**
     * The three flags start false and change only through the filter popup; the presenter sends
     * each as "1" or "0".
     */
    private Boolean is_stock_open = false;
    private Boolean is_ban_open = false;
    private Boolean is_settled_open = false;

    /**
     * An empty id with the name "全部" matches the first entry the presenter adds to the category
     * list, so choosing "all" sends an empty cat_id.
     */
    private GoodsCategory category = new GoodsCategory("", "全部");  //商品分类
    /**
     * Holds the label, not a code; the presenter maps it to a code, and "全部" matches no case, so
     * it is sent as an empty string.
     */
    private String product_type = "全部";
    private Warehouse warehouse = new Warehouse("", "全部");
    /**
     * Null until a batch is picked, and reset to null whenever the product type changes; onLoad
     * sends it as either the normal or the consignment batch.
     */
    private String batch;
    /**
     * Stays "0" unless owner-sell mode applies; the batch popup may also replace it.
     */
    private String owner_id = "0";
    /**
     * Computed at field initialization from the stored preference: true only when the stored id is
     * non-empty and not "0", so a stored "0" or "" both give false.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && !"0".equals(SpUtils.getString("sp_owner_sell_id"));

    public StockHomeActivity_New() {
        presenter = new StockHomeActivity_New_Presenter(this);
    }

    @Override
    protected StockAdapter_New onCreateAdapter() {
        return new StockAdapter_New(list);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_stock_home_new;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Binding must happen before any bound view is touched below; the returned unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
        initToolBarView();
        // In owner-sell mode the stored owner id is used, the product type control and its
        // separator view are hidden, and product_type is forced to "代卖", so onLoad sends the batch
        // as consign_batch and the presenter sends type code "3".
        owner_id = isOwnerSell ? SpUtils.getString("sp_owner_sell_id") : "0";
        cb_product_type.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);
        view_product_type.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);
        product_type = isOwnerSell ? "代卖" : "全部";
        // 搜索
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing the field included, sends a new stock request with the
                // current text as the name filter.
                onLoad(false);
            }
        });
        //键盘回车收起
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only hides the keyboard; returning true consumes the action, and no load is
                // needed here because the text watcher has already requested on each edit.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        // Each filter checkbox works the same way: checking it opens its popup, and the popup's
        // dismiss listener unchecks it again so the next tap can reopen it; unchecking starts
        // nothing.
        cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showFilterDialog();
                }
            }
        });
        cb_cat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The category popup appears only after this request succeeds, through
                    // showCatListDialog.
                    presenter.getCatList("");
                }
            }
        });
        cb_product_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showProductTypeListDialog();
                }
            }
        });
        cb_warehouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The warehouse popup likewise appears only after the presenter's callback to
                    // showWareHouseListDialog.
                    presenter.getWarehouseList();
                }
            }
        });
        cb_batch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showBatchListDialog();
                }
            }
        });
        // Registers the image view so taps on it reach onItemChildClick rather than counting as
        // item clicks.
        adapter.addChildClickViewIds(R.id.iv_stock);

    }

    @Override
    public void onLoad(boolean isRefresh) {
        // Only one batch parameter is filled, chosen by product type. For example, with
        // product_type "自营批" and batch "B1", normal_batch is "B1" and consign_batch is ""; with
        // "代卖" the two swap. batch may be null and is passed on as is.
        String normal_batch = "";
        String consign_batch = "";
        if (product_type.equals("代卖")) {
            consign_batch = batch;
        } else {
            normal_batch = batch;
        }
        // The start offset comes from listData for the given refresh mode; the owner id is sent
        // only in owner-sell mode and is null otherwise.
        presenter.getStockList(listData.getPageStart(isRefresh), Constant.PAGE_NUM2, et_search.getText().toString(),
                category.getCat_id(), product_type, warehouse.getWarehouse_id(),
                normal_batch, consign_batch, is_stock_open, is_ban_open, is_settled_open, isOwnerSell ? owner_id : null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the bound view fields are null, so nothing may touch them once the activity
        // is destroyed.
        unbinder.unbind();
    }


    private void initToolBarView() {
        // The toolbar is inflated without a parent and handed to the base with
        // setToolbarContainer; the left button finishes the screen.
        View toolbarView = LayoutInflater.from(this).inflate(R.layout.view_toolbar_stock_home, null);
        TextView tv_title = toolbarView.findViewById(R.id.tv_title);
        tv_title.setText("库存查询");
        toolbarView.findViewById(R.id.tv_left).setOnClickListener(view -> finish());
        // 推广: the click is counted, then the goods to share are picked.
        toolbarView.findViewById(R.id.tv_right).setOnClickListener(view -> {
            presenter.saveClickShare();
            ExtensionStockActivity.Companion.start(this);
        });
        setToolbarContainer(toolbarView, false);
    }

    private void initHeaderView(StockList_New.Total total) {
        // The unit comes from system settings; with a weight unit of "kg" the title reads
        // "库存（件/kg）".
        tv_stock_count_title.setText(String.format("库存（件/%s）", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        tv_type_count.setText(total.getProduct_count());
        // Package count and weight share one field joined by a slash, for example "12/30.5".
        tv_stock_count.setText(String.format("%s/%s", total.getPackage_(), total.getWeight()));
        tv_stock_price.setText(total.getAmount());
    }

    /**
     * Called by the presenter after a successful stock request, which has already stamped the page
     * start on stockList; the header is filled before the rows are passed to the base class.
     */
    public void showStockList(StockList_New stockList) {
        // 汇总
        initHeaderView(stockList.getTotal());
        onLoadSuccess(stockList);
    }

    private void showFilterDialog() {
        // The popup gets the current flags so it opens with them shown; its callback then
        // overwrites all three and reloads.
        SpinnerPop_Product_Type spinnerPop_product_type = new SpinnerPop_Product_Type(this, cb_filter, is_stock_open, is_ban_open, is_settled_open);
        spinnerPop_product_type.show(cb_filter);
        spinnerPop_product_type.setOnDismissListener(() -> {
            cb_filter.setChecked(false);
        });
        // The lambda parameters shadow the fields, which is why the assignments use this.
        spinnerPop_product_type.setOnClickListener((is_stock_open, is_ban_open, is_settled_open) -> {
            this.is_stock_open = is_stock_open;
            this.is_ban_open = is_ban_open;
            this.is_settled_open = is_settled_open;
            onLoad(false);
        });
    }

    public void showCatListDialog(List<GoodsCategory> list) {
        SpinnerPop_Common spinnerPop_common = new SpinnerPop_Common(this);
        // The adapter gets the current category so it can mark the present choice.
        ProductTypeFilterAdapter_New adapter = new ProductTypeFilterAdapter_New(list);
        adapter.setCategory(category);
        spinnerPop_common.setAdapter(adapter);
        // Lists longer than six entries are capped at six 48dp rows so the popup scrolls; for
        // example 10 entries give a height of 6 × dp2px(48), while six or fewer wrap their
        // content. The count includes the "全部" entry the presenter adds.
        if (list.size() > 6) {
            spinnerPop_common.getLayoutParams().height = UiUtils.dp2px(48) * 6;
        } else {
            spinnerPop_common.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        spinnerPop_common.show(cb_cat);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes the list given to this method, where position 0 is the "全部" entry with
                // an empty id.
                category = list.get(position);
                cb_cat.setText(list.get(position).getName());
                spinnerPop_common.dismiss();
                onLoad(false);
            }
        });
        spinnerPop_common.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cb_cat.setChecked(false);
            }
        });
    }

    public void showProductTypeListDialog() {
        // These labels must match the presenter's switch cases and the "代卖" check in onLoad,
        // otherwise a choice is sent as an empty type code or its batch goes to the wrong
        // parameter.
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("自营非批");
        list.add("自营批");
        list.add("代卖");
        SpinnerPop_Common spinnerPop_common = new SpinnerPop_Common(this);
        CommonStringAdapter adapter = new CommonStringAdapter(list);
        adapter.setString(product_type);
        spinnerPop_common.setAdapter(adapter);
        spinnerPop_common.show(cb_product_type);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                product_type = list.get(position);
                cb_product_type.setText(list.get(position));
                // The batch is cleared because onLoad sends it by product type, so a batch picked
                // under one type would otherwise be sent under another.
                batch = null;
                cb_batch.setText("批次号");
                spinnerPop_common.dismiss();
                onLoad(false);
            }
        });
        spinnerPop_common.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cb_product_type.setChecked(false);
            }
        });
    }

    public void showWareHouseListDialog(List<Warehouse> warehouses) {
        SpinnerPop_Common spinnerPop_common = new SpinnerPop_Common(this);
        WarehouseFilterAdapter_New adapter = new WarehouseFilterAdapter_New(warehouses);
        // As with categories, the current warehouse is passed so the popup marks it, and position
        // 0 is the "全部" entry with an empty id.
        adapter.setWarehouse(warehouse);
        spinnerPop_common.setAdapter(adapter);
        if (warehouses.size() > 6) {
            spinnerPop_common.getLayoutParams().height = UiUtils.dp2px(48) * 6;
        } else {
            spinnerPop_common.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        spinnerPop_common.show(cb_warehouse);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                warehouse = warehouses.get(position);
                cb_warehouse.setText(warehouses.get(position).getName());
                spinnerPop_common.dismiss();
                onLoad(false);
            }
        });
        spinnerPop_common.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cb_warehouse.setChecked(false);
            }
        });
    }

    private void showBatchListDialog() {
        // The popup starts from the current product type, owner id and batch, and its callback may
        // change all three.
        SpinnerPop_Batch spinnerPop_batch = new SpinnerPop_Batch(StockHomeActivity_New.this, product_type, owner_id, batch);
        spinnerPop_batch.show(cb_batch);
        spinnerPop_batch.setOnDismissListener(() -> {
            cb_batch.setChecked(false);
        });
        // batch_no is kept when present, otherwise batch_name; the label shows batch_name, or
        // "全部批次" when it is empty. For example, name "A" with an empty number stores "A" as the
        // batch.
        spinnerPop_batch.setOnClickListener((product_type, owner_id, batch_name, batch_no) -> {
            this.product_type = product_type;
            cb_product_type.setText(product_type);
            this.owner_id = owner_id;
            if (!TextUtils.isEmpty(batch_no)) {
                this.batch = batch_no;
            } else {
                this.batch = batch_name;
            }
            if (TextUtils.isEmpty(batch_name)) {
                cb_batch.setText("全部批次");
            } else {
                cb_batch.setText(batch_name);
            }
            // Unchecked here directly as well as in the dismiss listener, so the checkbox is
            // cleared even if the popup stays open.
            cb_batch.setChecked(false);
            onLoad(false);
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Builds a one-item media list from the row's image URL and opens the preview at index 0.
        if (view.getId() == R.id.iv_stock) {
            ArrayList<LocalMedia> localMedia = new ArrayList<>();
            LocalMedia local = new LocalMedia();
            local.setPath(list.get(position).getImg_url());
            localMedia.add(local);
            PictureSelector.create(this)
                    .openPreview()
                    .setImageEngine(GlideEngine.Companion.createGlideEngine())
                    .startActivityPreview(0, false, localMedia);
        }
    }

}
