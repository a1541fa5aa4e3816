/*
 * Shows the account screen: the stored user name and company image, a version label, and taps that
 * open the settings, printer, scanner, help, service and other screens. Signing out and switching
 * enterprise both check PosUtils.isNeedPos() first, and showPosDialog makes the user sync or
 * discard the pending record before the next step runs. On create, getUserCompanyList(false) only
 * decides whether the switch button is visible; tapping it calls getUserCompanyList(true), whose
 * dialog hands the chosen id to changeCompany. changeCompany rewrites the SpUtils session and then
 * refreshes the screen and the per-company settings. SpUtils is the shared state here: setUserData
 * rereads it on every resume, and exit() wipes it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.EnterpriseEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesSettings
import cn.solsarex.android.saas.sales_only.entity.ScanPayOpenEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.service.PayService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.HelpCenterWebViewActivity
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceHomeActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.BarcodeScannerConnectActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.PrintfSettingsActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.module.settings.SettingSaleActivity
import cn.solsarex.android.saas.sales_only.ui.module.share_statistics.ShareStatisticsHomeActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.EnterpriseSelectDialog
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.PosUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TagAliasOperatorHelper
import cn.solsarex.android.saas.sales_only.util.WXUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.allen.library.SuperTextView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_my.*

import java.util.ArrayList

/**
 * Implements View.OnClickListener only for rl_user; every other view gets its own lambda or
 * anonymous listener in onCreate.
 */
class MyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Written only by setUserData; while true, the userInfo entry is hidden and rl_user is
     * disabled.
     */
    private var isOwnerSell: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my)

        //商米模式下隐藏打印机连接
        if (Constant.SUNMI_MODE) {
            stv_print_connect.visibility = View.GONE
        } else {
            stv_print_connect.visibility = View.VISIBLE
        }

        tv_open_online_pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ScanPayApplyActivity.start(this@MyActivity, R.style.AppTheme, Constant.ONLINE_PAY_APPLY_INTRODUCE_URL, HttpUtils.getHeadParams(), "扫码收银")
            }
        })

        tv_accessories_mall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WXUtils.wxLaunchMiniProgram(this@MyActivity, "gh_placeholder", "page/index/index")
            }
        })

        tv_car_service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CarServiceHomeActivity.start(this@MyActivity)
            }
        })

        // Builds the label as "Version v" followed by AppUtils.getVersionName(), so a version name
        // of 2.1.0 shows as "Version v2.1.0".
        about.setRightString("Version v" + AppUtils.getVersionName())
        // Handled by the onClick override at the end of the class, which opens the same screen as
        // userInfo. setUserData may disable this row.
        rl_user.setOnClickListener(this)
        stv_share_msg.setOnClickListener { startActivity(Intent(this@MyActivity, ShareStatisticsHomeActivity::class.java)) }
        userInfo.setOnClickListener { v -> startActivity(Intent(this@MyActivity, UserInfoActivity::class.java)) }
        settings.setOnClickListener { v -> startActivity(Intent(this@MyActivity, SettingSaleActivity::class.java)) }
        stv_print_settings.setOnClickListener { v ->
            val intent = Intent(this@MyActivity, PrintfSettingsActivity::class.java)
            startActivity(intent)
        }
        stv_print_connect.setOnClickListener { v ->
            val intent = Intent(this@MyActivity, SettingsPrinterActivity::class.java)
            startActivity(intent)
        }
        stv_uart_connect.setOnClickListener { v ->
            BarcodeScannerConnectActivity.start(activity!!)
        }
        userPwdChange.setOnClickListener { startActivity(Intent(this@MyActivity, UserPasswordChangeActivity::class.java)) }
        about.setOnClickListener { startActivity(Intent(this@MyActivity, AboutActivity::class.java)) }

        tv_help.setOnClickListener {
            HelpCenterWebViewActivity.start(this@MyActivity, R.style.AppTheme, Constant.HOME_HELP_URL, HttpUtils.getHeadParams(), "帮助中心")
        }

        ll_service.setOnClickListener {
            WXUtils.goToWxCustomerServiceChat(activity!!)
        }

        // Uses showPosDialog's default next, so exit() runs only after a successful sync or a
        // discard.
        signOut.setOnClickListener {
            if (PosUtils.isNeedPos()) {
                showPosDialog()
            } else {
                exit()
            }
        }

        // Passes getUserCompanyList(true) as next, so the company list is fetched only once the
        // pending POS record has been synced or discarded.
        tv_switch_enterprise.setOnClickListener {
            if (PosUtils.isNeedPos()) {
                showPosDialog { getUserCompanyList(true) }
            } else {
                getUserCompanyList(true)
            }
        }

        back.setOnClickListener { finish() }

        // With isSwitch false, the result only sets the switch button's visibility and never opens
        // a dialog.
        getUserCompanyList(false)
    }

    /**
     * Any next passed in replaces exit() entirely. The dialog cannot be closed by tapping outside
     * it, so one of the two buttons is needed to move on.
     */
    private fun showPosDialog(next: () -> Unit = { exit() }) {
        MaterialDialog.Builder(this)
                .title("提醒")
                .content("有一笔收款记录未同步至服务端，“确定”同步记录，“放弃”同步记录")
                .positiveText("确定").negativeText("放弃")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // next (exit() unless given) runs only on onPosSuccess, so a failed sync
                        // keeps the user on this screen.
                        PosUtils.resumePos(this@MyActivity, this@MyActivity, object : PosUtils.OnPosListener {
                            override fun onPosSuccess() {
                                next()
                            }
                        })
                    }
                }).onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Discarding removes only the stored POS parameters, so PosUtils no longer
                        // reports a pending record; next then runs (exit() clears the rest).
                        SpUtils.remove("sp_pos_params")
                        next()
                    }
                }).canceledOnTouchOutside(false).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are not checked, so any return with this request code signs the user
        // out.
        if (requestCode == Constant.REQUEST_CODE_DEVICE_SETTLEMENT) {
            exit()
        }
    }

    /**
     * Only a list of two or more entries counts as switchable. In switch mode, two entries open
     * the selection dialog, while zero or one does nothing and gives no message. In initial mode,
     * the button is shown for two or more entries and hidden otherwise. A null response is ignored
     * in both modes.
     */
    private fun getUserCompanyList(isSwitch: Boolean) {
        UserService.getUserCompanyList().compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<EnterpriseEntity>>() {
                    override fun onSucceed(t: ListData<EnterpriseEntity>?) {
                        t?.let {
                            if (!it.list.isNullOrEmpty() && it.list.size > 1) {
                                if (isSwitch) {
                                    showEnterpriseSelectDialog(it.list)
                                } else {
                                    tv_switch_enterprise.visibility = View.VISIBLE
                                }
                            } else {
                                if (!isSwitch) {
                                    tv_switch_enterprise.visibility = View.GONE
                                }
                            }
                        }
                    }
                })
    }

    /**
     * The dialog's right-button callback hands the chosen companyId to changeCompany. The tag
     * identifies the fragment in supportFragmentManager.
     */
    private fun showEnterpriseSelectDialog(list: ArrayList<EnterpriseEntity>) {
        val dialog = EnterpriseSelectDialog.newInstance(list)
        dialog.setRightListener(object : EnterpriseSelectDialog.RightListener {
            override fun onClick(companyId: String) {
                changeCompany(companyId)
            }
        })
        dialog.show(supportFragmentManager, "enterpriseSelectDialog")
    }

    /**
     * The phone number is read from SpUtils here, before any clear. A reply counts as success only
     * when shop_id is neither blank nor "0"; on failure the stored session is left untouched.
     */
    private fun changeCompany(company_id: String) {
        UserService.changeCompany(company_id, SpUtils.getString("sp_phone"))
                .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun onSucceed(mUser: UserInfo?) {
                        if (StringUtils.isBlank(mUser?.shop_id) || "0" == mUser?.shop_id) {
                            //当前账户没有绑定门店,切换失败
                            ToastUtils.show("当前账户没有绑定门店,切换失败")
                        } else {
                            ToastUtils.show("切换成功")
                            // The old alias is removed before the stored values are cleared, and
                            // setInPutAlias runs only after the new values have been written.
                            TagAliasOperatorHelper.setDeleteAlias()
                            // clear() removes every stored key, including sp_base_url,
                            // sp_pos_params and the toast and privacy flags. That is why the base
                            // URL and both flags are written again below.
                            SpUtils.clear()
                            // Marks the result as OK, but this activity stays open and stays on
                            // this screen after the switch.
                            setResult(Activity.RESULT_OK)

                            SpUtils.put("sp_base_url", SaasSalesApp.BASE_URL)
                            SpUtils.put("sp_auth", mUser?.auth)
                            SpUtils.put("sp_is_change_password", mUser?.is_change_password)
                            SpUtils.put("sp_phone", mUser?.phone)
                            SpUtils.put("sp_company_id", mUser?.company_id)
                            SpUtils.put("sp_company_face", mUser?.company_face)
                            SpUtils.put("sp_user_id", mUser?.user_id)
                            SpUtils.put("sp_user_name", mUser?.name)
                            SpUtils.put("sp_shop_name", mUser?.shop_name)
                            SpUtils.put("sp_shop_id", mUser?.shop_id)
                            SpUtils.put("sp_open_toast", true)
                            SpUtils.put("sp_private_agree", true)
                            // owner_id is stored under sp_owner_sell_id, which setUserData reads
                            // to decide isOwnerSell.
                            SpUtils.put("sp_owner_sell_id", mUser?.owner_id)

                            TagAliasOperatorHelper.setInPutAlias()

                            // Refreshes the header from the values just stored. The three calls
                            // that follow are independent requests that reload the new company's
                            // configuration.
                            setUserData()
                            requestSalesSettings()
                            getCompanyOnlineState()
                        }
                    }
                })
    }

    /**
     * The two intent flags start LoginActivity in a fresh task, so this activity and the rest of
     * the back stack are dropped.
     */
    internal fun exit() {
        TagAliasOperatorHelper.setDeleteAlias()
        SpUtils.clear()
        val intent = Intent(this@MyActivity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun setUserData() {
        // Guards the synthetic view reference before setting its text.
        if (userName != null) {
            userName.setText(SpUtils.getString("sp_user_name"))
        }
        ImageLoader.getInstance().with(this).load(SpUtils.getString("sp_company_face")).into(iv_user_header)
        // A stored value of null, "" or "0" gives false, while "15" gives true.
        isOwnerSell = !SpUtils.getString("sp_owner_sell_id").isNullOrEmpty() && "0" != SpUtils.getString("sp_owner_sell_id")
        userInfo.visibility = if (isOwnerSell) View.GONE else View.VISIBLE
        rl_user.isEnabled = !isOwnerSell
    }

    /**
     * Issues two unrelated requests with no ordering between them. Each result is stored only when
     * it is non-null, and both subscriptions end with the activity through bindUntilDestroy.
     */
    private fun requestSalesSettings() {
        SystemConfigService.getSalesSettings()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesSettings>() {
                    override fun onSucceed(t: SalesSettings?) {
                        t?.let {
                            SalesSettingsUtils.setSystemSettings(it)
                        }
                    }
                })

        SystemConfigService.getShopSet()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ShopSetEntity>() {
                    override fun onSucceed(t: ShopSetEntity?) {
                        t?.let {
                            SpUtils.put("sp_shop_settings", it)
                        }
                    }
                })
    }

    //获取企业在线状态
    private fun getCompanyOnlineState() {
        PayService.getCompanyOnlineState()
                .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayOpenEntity>() {
                    override fun onSucceed(t: ScanPayOpenEntity?) {
                        //更新切换企业后的在线支付状态
                        SpUtils.put("sp_open_online_pay", t?.is_open_online_pay)
                    }
                })
    }

    /**
     * Rereads SpUtils each time the screen returns, so changes saved while another screen was open
     * show up here.
     */
    override fun onResume() {
        super.onResume()
        setUserData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only rl_user is routed through this listener; any other view id is ignored.
            R.id.rl_user -> startActivity(Intent(this@MyActivity, UserInfoActivity::class.java))
        }
    }

}
