package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.view.View;
import butterknife.Unbinder;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.event.Event;
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil;
import cn.solsarex.android.saas.sales_only.util.sunmi.SunmiUtil;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 销售单--详情
 */
public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {

    private Unbinder unbinder;
    private BluetoothAdapter btAdapter;
    private SalesDetailPresenter presenter;

    private IWoyouService iWoyouService;
    private ServiceConnection serviceConnection;
    private List<SaleOrderPrintSettingEntity> printSettingEntities;
    private SaleOrderPrintSettingAllEntity.PrintSetBean printSet;
    public String printTemplateId;
    private String printYMData;
    private String sellId;
    private ProgressDialog progressDialog;

    @Override
    protected boolean isOpenResumeLoad() {
        return false;
    }

    /**
     * Builds the four column-visibility flags and asks the presenter for print data. Nothing is
     * requested unless printSet is loaded and at least five print setting groups exist, because
     * index 4 is read below.
     */
    private void getSalesPrintDetail(int printType) {
        if (printSet != null && printSettingEntities.size() >= 5) {
            String isShowBatchNo, isShowVendor, isShowGrade, isShowTraceCode;
            // When hand_print_set is "1" the flags come from setting group 4, otherwise from group
            // 0. Each flag starts at "1" (shown) and is only overridden by a detail whose field
            // name matches exactly.
            if ("1".equals(printSet.getHand_print_set()) && printSettingEntities.get(4).getDetail() != null) {
                isShowBatchNo = "1";
                isShowVendor = "1";
                isShowGrade = "1";
                isShowTraceCode = "1";
                for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(4).getDetail()) {
                    if (detail.getSet_field_name().equals("批次号")) {//批次号
                        isShowBatchNo = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("货主")) {//货主
                        isShowVendor = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("等级")) {//等级
                        isShowGrade = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                        isShowTraceCode = detail.getShow_state();
                    }
                }
            } else {
                if (printSettingEntities.get(0).getDetail() != null) {
                    isShowBatchNo = "1";
                    isShowVendor = "1";
                    isShowGrade = "1";
                    isShowTraceCode = "1";
                    for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(0).getDetail()) {
                        if (detail.getSet_field_name().equals("批次号")) {//批次号
                            isShowBatchNo = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("货主")) {//货主
                            isShowVendor = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("等级")) {//等级
                            isShowGrade = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                            isShowTraceCode = detail.getShow_state();
                        }
                    }
                } else {
                    isShowBatchNo = "1";
                    isShowVendor = "1";
                    isShowGrade = "1";
                    isShowTraceCode = "1";
                }
            }
            presenter.getSalesPrintDetail(sellId, printType, printSet.getIs_merge_goods(), isShowBatchNo, isShowVendor, isShowGrade, isShowTraceCode);
        }
    }

    /**
     * Called with the fetched order. printType 2 routes to the configured external printer,
     * printType 0 sends ESC bytes to the IWoyouService printer, and any other value prints
     * nothing.
     */
    public void returnSalesPrintDetail(SalesOrder bean, int printType,
                                       String auto_set_field, String isShowBatchNo, String isShowVendor, String isShowGrade, String isShowTraceCode) {
        if (printType == 2) {
            // When auto_set_field is "1" and the template is not "7", the resolved flags are
            // written back into every setting group except index 0. This mutates the shared
            // printSettingEntities, so later prints see the changed show_state values. A group
            // with a null detail list would throw here.
            if ("1".equals(auto_set_field) && !"7".equals(printTemplateId)) {
                for (int i = 0; i < printSettingEntities.size(); i++) {
                    if (i >= 1) {
                        for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(i).getDetail()) {
                            if (detail.getSet_field_name().equals("批次号")) {//批次号
                                detail.setShow_state(isShowBatchNo);
                            }
                            if (detail.getSet_field_name().equals("货主")) {//货主
                                detail.setShow_state(isShowVendor);
                            }
                            if (detail.getSet_field_name().equals("等级")) {//等级
                                detail.setShow_state(isShowGrade);
                            }
                            if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                                detail.setShow_state(isShowTraceCode);
                            }
                        }
                    }
                }
            }
            // Printer type "B" or "F" uses printManyRD, and "C" or "E" uses checkManyOther. Any
            // other stored type, including empty, skips printing.
            String printerType = SpUtils.getString("sp_printer_type");
            if ("B".equals(printerType) || "F".equals(printerType)) {
                PrintManyUtil.INSTANCE.printManyRD(SalesDetailActivity.this, printerType, bean, printSet, printTemplateId, printSettingEntities);
            } else if ("C".equals(printerType) || "E".equals(printerType)) {
                PrintManyUtil.INSTANCE.checkManyOther(SalesDetailActivity.this, bean, printerType, printSet, printTemplateId, printSettingEntities);
            }
        } else if (printType == 0) {
            ArrayList<Byte> bytes = PrintManyUtil.INSTANCE.printManyOther(bean, "E", printSettingEntities);
            new SunmiUtil().sendData(iWoyouService, new ByteHelper().byte_output(bytes));
        }
    }

    /**
     * The HTML data is kept in printYMData so the EventBus handler can print it after a Bluetooth
     * connection completes.
     */
    public void returnSalesPrintHTML(String printYMData) {
        this.printYMData = printYMData;
        if ("F".equals(SpUtils.getString("sp_printer_type"))) {
            ToastUtils.show("暂不支持该模板打印");
            return;
        }
        //蓝牙没开打开蓝牙
        if (!btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Constant.REQUEST_ENABLE_BT);
            return;
        } else {
            // Template "1" is refused. Only printer type "A" prints directly here, and other types
            // do nothing.
            if ("1".equals(printTemplateId)) {
                ToastUtils.show("暂不支持该模板打印");
            } else if ("A".equals(SpUtils.getString("sp_printer_type"))) {
                PrintManyUtil.INSTANCE.printManyYM(activity, printYMData);
            }
        }
    }

    /**
     * EventBus callback on the main thread. Only events with code 2 are handled, and msg selects
     * the outcome. 296 and 292 open printer settings and dismiss the dialog, 295 only dismisses
     * it, and 291 and 293 print the stored printYMData. progressDialog must be non-null for the
     * dismissing branches.
     */
    public void onEventMainThread(Event event) {
        if (event.code == 2) {
            if (event.msg == 296) {
                SettingsPrinterActivity.Companion.startActivity(activity, Constant.REQUEST_SETTING_PRINTER);
                progressDialog.dismiss();
            } else if (event.msg == 295) {
                progressDialog.dismiss();
            } else if (event.msg == 291) {
                if ("1".equals(printTemplateId)) {
                    ToastUtils.show("暂不支持该模板打印");
                } else {
                    PrintManyUtil.INSTANCE.printManyYM(this, printYMData);
                }
            } else if (event.msg == 292) {
                ToastUtils.showShort("连接失败,请重新");
                SettingsPrinterActivity.Companion.startActivity(activity, Constant.REQUEST_SETTING_PRINTER);
                progressDialog.dismiss();
            } else if (event.msg == 293) {
                if ("1".equals(printTemplateId)) {
                    ToastUtils.show("暂不支持该模板打印");
                } else {
                    PrintManyUtil.INSTANCE.printManyYM(this, printYMData);
                }
            }
        }
    }

    private BroadcastReceiver mReceiver;

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
    }

    /**
     * Ignored while no printer type has been saved. The toast and judgementConnection run on the
     * UI thread because the library may call back from another thread. A state of 1 means
     * connected.
     */
    @Override
    public void printerObserverCallback(final PrinterInterface printerInterface, int i) {
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return;
        }
        runOnUiThread(() -> {
            if (i == 1) {
                ToastUtils.showShort("连接成功！");
                judgementConnection();
            } else {
                ToastUtils.showShort("连接失败");
            }
        });
    }


    /**
     * The observer is removed in onStop and re-added only in onRestart. Registration for the first
     * start must therefore happen elsewhere, or no callbacks arrive until the activity returns
     * from the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //停止监听打印机状态
        PrinterObserverManager.getInstance().remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //监听打印机状态
        PrinterObserverManager.getInstance().add(this);
    }

    /**
     * EventBus and the receiver are unregistered before super.onDestroy. unregisterReceiver throws
     * if mReceiver was never registered. clear() removes every observer in the shared manager, not
     * just this one.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);

        PrinterObserverManager.getInstance().clear();

        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        unbinder.unbind();
    }

    @Override
    protected int onCreateContentResId() {
        return R.layout.activity_sales_detail;
    }

}
