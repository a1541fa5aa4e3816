/*
 * Shows a searchable list of batch records and returns the chosen record's batch number to the
 * activity that opened it. A caller opens it through startActivity, which asks for a result under
 * Constant.REQUEST_CODE_BATCH_INFO_LIST. Each edit of et_search calls onLoad, which sends the
 * current text to SellSummaryService.getBatchInfoList and passes the response's list to
 * onLoadSuccess inherited from ListActivity. Tapping a row puts that row's batch number under
 * "intent_batch_info", sets RESULT_OK and finishes. The view binding made in onInit is released in
 * onDestroy.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ListData;
import cn.solsarex.android.saas.sales_only.service.SellSummaryService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class BatchSelectActivity extends ListActivity<BatchInfoAdapter, CommonBatchInfo>  {

    @BindView(R.id.et_search)
    EditText et_search;

    private Unbinder unbinder;

    @Override
    protected int getContentResId() {
        return R.layout.activity_batch_select;
    }

    /**
     * startActivityForResult is used so the caller's onActivityResult receives the selection, and
     * the caller must match on REQUEST_CODE_BATCH_INFO_LIST to tell it apart.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, BatchSelectActivity.class);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_BATCH_INFO_LIST);
    }

    @Override
    protected BatchInfoAdapter onCreateAdapter() {
        return new BatchInfoAdapter(list);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Binding has to come before addTextChangedListener, because et_search stays null until
        // ButterKnife fills it.
        unbinder = ButterKnife.bind(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every inserted or deleted character, so each keystroke starts a new
                // request with the full current text.
                onLoad(false);
            }
        });
    }


    @Override
    public void onLoad(boolean refresh) {
        // The refresh flag is not used: refreshes and further loads both send only the current
        // search text.
        getSaleSummaryProductDetailList(et_search.getText().toString());

    }

    public void getSaleSummaryProductDetailList(final String key_words){
        SellSummaryService.INSTANCE.getBatchInfoList(key_words)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<ListData<CommonBatchInfo>>() {
                    @Override
                    protected IPageView showPageView() {
                        // The activity itself is passed as the IPageView that HttpObserver works
                        // with for this request.
                        return BatchSelectActivity.this;
                    }

                    @Override
                    protected void onSucceed(ListData<CommonBatchInfo> common_batch_info) throws Exception {
                        onLoadSuccess(common_batch_info.getList_());
                    }


                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and clears et_search; it relies on onInit having run,
        // otherwise unbinder is null.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


        Intent resultIntent = new Intent();
        // position indexes list, the same list given to the adapter in onCreateAdapter, so the
        // tapped row maps to its own record.
        resultIntent.putExtra("intent_batch_info", list.get(position).getBatch_number());

        setResult(RESULT_OK, resultIntent);
        finish();
    }


}
