/*
 * Opens the shared complaint form on a new, unsaved complaint instead of a loaded one. The
 * parent's form code draws the draft that loadDetail() builds, so the save, submit and delete
 * behaviour all comes from the parent. A toolbar action opens the complaint history list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.ComplainDetail
import cn.solsarex.android.saas.sales_only.util.DateUtil

import kotlinx.android.synthetic.main.activity_complain_detail.*

/**
 * 质量投诉单: files a new complaint. It is the complaint form in its draft state with nothing
 * saved yet (today's date, the current user as complainant); saving as a draft or submitting
 * starts a fresh form again. The toolbar leads to the complaint history.
 */
class ComplainActivity : ComplainDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("质量投诉单")
    }

    /**
     * A blank draft in place of a loaded complaint.
     */
    override fun loadDetail() {
        val detail = ComplainDetail()
        // State "1" is the value that ComplainFilterActivity labels 待受理, so a new complaint starts
        // in that state.
        detail.state = "1"
        detail.tdate = DateUtil.getDate()
        detail.complain_user_id = SpUtils.getString("sp_user_id")
        detail.complain_user_name = SpUtils.getString("sp_user_name")
        // The draft is stored as the form's detail before the redraw, so refreshUi() shows it and
        // not an earlier complaint.
        mDetail = detail
        refreshUi()
        // Nothing saved yet: no state, number or delete.
        img_state.visibility = View.GONE
        tv_state.visibility = View.GONE
        tv_order_no.visibility = View.GONE
        btn_delete.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the id that onOptionsItemSelected checks for.
        menu.add(0, 1, 0, "投诉历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            startActivity(Intent(this, ComplainListActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
