/*
 * Shows the user's commonly used settlement accounts in a two-column grid and lets the user change
 * which accounts are common and which one is the default. Tapping a card normally toggles that
 * account through setAccount, while the bottom bar's hide-all and show-all buttons send every
 * loaded account id at once. The toolbar's right-hand text switches into a default-selection mode,
 * where taps select at most one card and the second tap submits it through setDefaultAccount.
 * Every successful change reloads the list with onLoad, and mSubmitFlag keeps only one change
 * request in flight at a time.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingSetParams
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.ui.view.SpaceGridItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.CommonAccountSettingAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_common_account_setting.*

class CommonAccountSettingActivity : ProgressActivity(), View.OnClickListener {
    private lateinit var tvRight: TextView
    private lateinit var tvTitle: TextView
    var accountSettingAdapter: CommonAccountSettingAdapter? = null
    var accountList: ArrayList<CommonAccountSettingEntity> = arrayListOf<CommonAccountSettingEntity>()
    // True while the user is choosing a default account; this mode changes what a card tap does
    // and hides the bottom bar.
    private var isSettleDefaultAccount = false
    // Set before a change request is sent and cleared on success or failure, so taps made in the
    // meantime are dropped.
    private var mSubmitFlag = false

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("常用结算账户")
        // Adds a 10dp gap between cards.
        rcy_account.addItemDecoration(SpaceGridItemDecoration(UiUtils.dp2px(this@CommonAccountSettingActivity, 10f), false))
        rcy_account.layoutManager = GridLayoutManager(this@CommonAccountSettingActivity, 2)
        accountSettingAdapter = CommonAccountSettingAdapter(accountList)
        rcy_account.adapter = accountSettingAdapter

        accountSettingAdapter?.setOnItemClickListener { adapter, view, i ->
            var data: CommonAccountSettingEntity = adapter.getItem(i) as CommonAccountSettingEntity
            // In default-selection mode a tap only changes local checked state, and nothing is
            // sent until the toolbar button is pressed again.
            if (isSettleDefaultAccount) {
                if (data.isChecked) {
                    data.isChecked = false
                    accountSettingAdapter?.notifyItemChanged(i)
                } else {
                    // Every card is unchecked before the tapped one is checked, so at most one
                    // card is checked, and the whole list is redrawn because two cards can change.
                    accountSettingAdapter?.data?.forEach({
                        it.isChecked = false
                    })
                    data.isChecked = true
                    accountSettingAdapter?.notifyDataSetChanged()
                }
            } else {
                // A missing account id is sent as an empty string.
                var ids: ArrayList<String> = arrayListOf(data.account_id ?: "")
                setAccount(data.state, ids)
            }
        }

        ll_all_hide.setOnClickListener(this)
        ll_all_show.setOnClickListener(this)
        // Runs after the toolbar title is set, and its custom view replaces the toolbar content
        // through setToolbarContainer.
        initToolBarView()
    }

    private fun initToolBarView() {
        val view = LayoutInflater.from(this).inflate(R.layout.view_toolbar_agent_settled_detail, null)
        tvTitle = view.findViewById<View>(R.id.tv_title) as TextView
        val iv_print = view.findViewById<View>(R.id.iv_print) as ImageView
        tvRight = view.findViewById<View>(R.id.iv_share) as TextView
        tvTitle.setText("常用结算账户")
        iv_print.setVisibility(View.GONE)
        tvRight.setVisibility(View.VISIBLE)
        tvRight.setText("设置默认账户")
        tvRight.setTextSize(14F)
        (view.findViewById<View>(R.id.iv_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The first press enters default-selection mode and the second submits the choice,
                // and the button text changes to match.
                if (!isSettleDefaultAccount) {
                    isSettleDefaultAccount = true
                    tvRight.setText("完成")
                    // Hiding the bottom bar keeps hide-all and show-all from being used while a
                    // default is being chosen.
                    ll_bottom.setVisibility(View.GONE)
                    accountSettingAdapter?.isSettleDefaultAccount = isSettleDefaultAccount
                    accountSettingAdapter?.notifyDataSetChanged()
                } else {
                    // If several cards were checked, the last one wins; if none is checked, null
                    // is sent.
                    var default_account: String? = null
                    accountSettingAdapter?.data?.forEach {
                        if (it.isChecked) {
                            default_account = it.account_id
                        }
                    }
                    setDefaultAccount(default_account)
                }
            }
        })
        setToolbarContainer(view, false)
    }

    override fun onLoad() {
        OrderNewService().getUserUsuallyAccountList().
                compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<CommonAccountSettingEntity>?>() {
                    override fun onSucceed(t: List<CommonAccountSettingEntity>?) {
                        // The list is cleared first, so each reload replaces the old cards instead
                        // of adding to them.
                        accountList.clear()
                        t?.forEach {
                            // Only the exact string "1" marks the server's default account as
                            // checked, which preselects it when default-selection mode opens.
                            if (it.is_default == "1") {
                                it.isChecked = true
                            }
                            accountList.add(it)
                        }
                        accountSettingAdapter?.notifyDataSetChanged()
                    }

                    override fun showPageView(): IPageView? {
                        return pageView
                    }
                })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_common_account_setting
    }

    //设置是否常用账户
    private fun setAccount(state: Int, accountIds: ArrayList<String>) {
        // The flag is shared with setDefaultAccount, so a visibility change and a default-account
        // change can never overlap.
        if (mSubmitFlag) return
        mSubmitFlag = true
        val params: CommonAccountSettingSetParams = CommonAccountSettingSetParams()
        // The flag sent is the opposite of the state passed in, e.g. state 0 sends "1" and any
        // other state sends "0"; hide-all passes 1 and show-all passes 0.
        params.state = if (state == 0) "1" else "0"
        params.account_ids = accountIds
        OrderNewService().setAccount(params).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        mSubmitFlag = false
                        // A reload brings the cards back in line with what the server stored.
                        onLoad();
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        mSubmitFlag = false
                    }

                    override fun showProgressDialog(): Context? {
                        return this@CommonAccountSettingActivity
                    }

                })
    }

    //设置默认账户
    private fun setDefaultAccount(accountId: String?) {
        if (mSubmitFlag) return
        mSubmitFlag = true
        OrderNewService().saveDefaultAccount(accountId).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        mSubmitFlag = false
                        // The mode is left only after the server accepts the change, so on failure
                        // the user stays in selection mode and can try again.
                        isSettleDefaultAccount = false
                        ll_bottom.setVisibility(View.VISIBLE)
                        tvRight.setText("设置默认账户")
                        accountSettingAdapter?.isSettleDefaultAccount = isSettleDefaultAccount
                        // The reload's notifyDataSetChanged redraws the cards with the adapter's
                        // mode flag already reset.
                        onLoad()
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        mSubmitFlag = false
                    }

                    override fun showProgressDialog(): Context? {
                        return this@CommonAccountSettingActivity
                    }

                })
    }

    override fun onClick(v: View) {
        // Both bottom buttons do nothing but show a toast when no accounts are loaded.
        if (accountSettingAdapter?.data.isNullOrEmpty()) {
            ToastUtils.showShort("数据为空")
            return
        }
        when (v.id) {
            R.id.ll_all_hide -> {
                var ids: ArrayList<String> = arrayListOf()
                accountSettingAdapter?.data?.forEach {
                    // toString on a null account id sends the text "null".
                    ids.add(it.account_id.toString())
                }
                setAccount(1, ids)
            }
            R.id.ll_all_show -> {
                var ids: ArrayList<String> = arrayListOf()
                accountSettingAdapter?.data?.forEach {
                    ids.add(it.account_id.toString())
                }
                setAccount(0, ids)
            }
        }
    }
}
