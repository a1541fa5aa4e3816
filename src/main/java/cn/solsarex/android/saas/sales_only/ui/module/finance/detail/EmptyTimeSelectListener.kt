/*
 * A stateless time-select callback that does nothing with the time it receives.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.view.View

import com.bigkoo.pickerview.listener.OnTimeSelectListener

import java.util.Date

object EmptyTimeSelectListener : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
    }
}
