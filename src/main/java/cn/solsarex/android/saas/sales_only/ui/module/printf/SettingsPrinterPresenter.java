/*
 * Fetches printer settings for SettingsPrinterActivity and hands them back to it. Each public
 * method starts a PrintService request, passes it through ResponseTransformer.transform() and then
 * the activity's bindUntilDestroy(), and subscribes an HttpObserver. That observer's onSucceed
 * calls the matching return method on the activity. The activity given to the constructor is the
 * only state, and it is also the Context each observer returns from showProgressDialog.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf;

import android.content.Context;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.saas.sales_only.entity.ListData;
import cn.solsarex.android.saas.sales_only.entity.PrintSettingConfigEntity;
import cn.solsarex.android.saas.sales_only.service.PrintService;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;

import java.util.List;

public class SettingsPrinterPresenter {

    private SettingsPrinterActivity settingsPrinterActivity;

    public SettingsPrinterPresenter(SettingsPrinterActivity settingsPrinterActivity) {
        this.settingsPrinterActivity = settingsPrinterActivity;
    }

    public void getCloudConfig(String businessType) {
        // Only the exact string "D" selects "7"; any other value, null included, selects "6",
        // because equals is called on the literal.
        String cloudBusinessType = "D".equals(businessType)? "7" : "6";
        PrintService.INSTANCE.getPrinterList(cloudBusinessType)
                .compose(ResponseTransformer.transform())
                .compose(settingsPrinterActivity.bindUntilDestroy())
                .subscribe(new HttpObserver<ListData<PrintSettingConfigEntity>>() {
                    @Override
                    protected void onSucceed(ListData<PrintSettingConfigEntity> data) throws Exception {
                        // Only the unwrapped list inside ListData reaches the activity.
                        settingsPrinterActivity.returnCloudPrintfConfig(data.getList_());
                    }

                    @Override
                    protected Context showProgressDialog() {
                        return settingsPrinterActivity;
                    }
                });
    }

    public void getPrinterConfig() {
        PrintService.INSTANCE.getPrinterConfig()
                .compose(ResponseTransformer.transform())
                .compose(settingsPrinterActivity.bindUntilDestroy())
                .subscribe(new HttpObserver<List<PrintSettingConfigEntity>>() {
                    @Override
                    protected void onSucceed(List<PrintSettingConfigEntity> list) throws Exception {
                        // Unlike getCloudConfig, this response is already a plain list and is
                        // passed on unchanged.
                        settingsPrinterActivity.returnPrintfConfig(list);
                    }

                    @Override
                    protected Context showProgressDialog() {
                        return settingsPrinterActivity;
                    }
                });
    }

}
