/*
 * Shows a filter screen for car service orders and returns the edited search entity to the
 * activity that opened it. `start` sends the current entity in as the "searchEntity" extra, and
 * `initView` reads it back into `searchEntity`. Clicks on the two platform options, the date row
 * and the clear button change that one field. `updateView` and `setVehicleUseTypeAttr` then redraw
 * the screen from it. Confirm sends it back as the "searchEntity" result extra.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListSearchEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

class CarServiceOrderFilterActivity : ToolbarActivity() {

    companion object {
        /**
         * Does nothing when the activity is null. The result comes back to the caller's
         * onActivityResult under Constant.REQUEST_CODE_SEARCH_FILTER.
         */
        fun start(context: Activity?, searchEntity: CarServiceOrderListSearchEntity) {
            if (context == null) return
            val intent = Intent(context, CarServiceOrderFilterActivity::class.java)
            intent.putExtra("searchEntity", searchEntity)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }
    }

    /**
     * Holds every edit made on this screen. It is replaced by the intent extra in `initView` and
     * by a fresh default instance on clear.
     */
    var searchEntity = CarServiceOrderListSearchEntity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_service_order_filter)

        initView()
    }

    private fun initView() {
        setToolbarTitle("筛选")
        searchEntity = intent.getSerializableExtra("searchEntity") as CarServiceOrderListSearchEntity

        // The first option stores platform_type "2" and the second stores "1". This matches
        // `setVehicleUseTypeAttr`, which highlights the first option for "2" and the second for
        // "1".
        findViewById<RoundRelativeLayout>(R.id.rl_platform_type_one).setOnClickListener {
            // Tapping the option that is already selected does nothing, so an option cannot be
            // unselected here. Only clear resets platform_type.
            if (searchEntity.platform_type == "2") {
                return@setOnClickListener
            }

            searchEntity.platform_type = "2"
            setVehicleUseTypeAttr()
        }

        findViewById<RoundRelativeLayout>(R.id.rl_platform_type_two).setOnClickListener {
            if (searchEntity.platform_type == "1") {
                return@setOnClickListener
            }

            searchEntity.platform_type = "1"
            setVehicleUseTypeAttr()
        }

        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            // The dialog opens with the current dates. Both dates are written to the entity before
            // they are copied into the two text views, so the entity and the screen stay the same.
            DateSelectUtils(this@CarServiceOrderFilterActivity).showDateDialog(searchEntity.start_date, searchEntity.end_date,
                object : DateSelectUtils.Listener {
                    override fun onConfirm(start: String, end: String) {
                        searchEntity.start_date = start
                        searchEntity.end_date = end

                        findViewById<RoundTextView>(R.id.tv_start_date).text = searchEntity.start_date
                        findViewById<RoundTextView>(R.id.tv_end_date).text = searchEntity.end_date
                    }
                }, 0)
        }

        findViewById<RoundTextView>(R.id.tv_clear).setOnClickListener {
            // Replaces the whole entity rather than single fields, so every field goes back to its
            // default, including fields this screen does not show. The screen stays open until
            // confirm is tapped.
            searchEntity = CarServiceOrderListSearchEntity()
            updateView()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // The caller receives RESULT_OK only through this button. Leaving the screen any other
            // way sends no result extra.
            val intent = Intent()
            intent.putExtra("searchEntity", searchEntity)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Runs after `searchEntity` has been set from the intent, so the first draw shows the
        // incoming filter.
        updateView()
    }

    private fun updateView() {
        // Called at start-up and after clear. A date picked in the dialog updates the two text
        // views directly instead.
        setVehicleUseTypeAttr()

        findViewById<RoundTextView>(R.id.tv_start_date).text = searchEntity.start_date
        findViewById<RoundTextView>(R.id.tv_end_date).text = searchEntity.end_date
    }

    private fun setVehicleUseTypeAttr() {
        // There are three cases. "1" highlights the second option and "2" highlights the first.
        // Any other value, such as the default of a new entity, leaves both options unselected.
        if (searchEntity.platform_type == "1") {
            // The unselected option gets the color_F3F4F6/transparent background pair,
            // color_line_title text and a hidden image. The selected option gets the
            // transparent/color_F40C0C pair, color_F40C0C text and a visible image.
            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_one).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.color_F3F4F6),
                ContextCompat.getColor(this, R.color.transparent)
            )
            findViewById<TextView>(R.id.tv_platform_type_one).setTextColor(
                ContextCompat.getColor(this, R.color.color_line_title))
            findViewById<ImageView>(R.id.iv_platform_type_one).visibility = View.GONE

            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_two).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.transparent),
                ContextCompat.getColor(this, R.color.color_F40C0C)
            )
            findViewById<TextView>(R.id.tv_platform_type_two).setTextColor(
                ContextCompat.getColor(this, R.color.color_F40C0C))
            findViewById<ImageView>(R.id.iv_platform_type_two).visibility = View.VISIBLE
        } else if (searchEntity.platform_type == "2") {
            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_one).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.transparent),
                ContextCompat.getColor(this, R.color.color_F40C0C)
            )
            findViewById<TextView>(R.id.tv_platform_type_one).setTextColor(
                ContextCompat.getColor(this, R.color.color_F40C0C))
            findViewById<ImageView>(R.id.iv_platform_type_one).visibility = View.VISIBLE

            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_two).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.color_F3F4F6),
                ContextCompat.getColor(this, R.color.transparent)
            )
            findViewById<TextView>(R.id.tv_platform_type_two).setTextColor(
                ContextCompat.getColor(this, R.color.color_line_title))
            findViewById<ImageView>(R.id.iv_platform_type_two).visibility = View.GONE
        } else {
            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_one).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.color_F3F4F6),
                ContextCompat.getColor(this, R.color.transparent)
            )
            findViewById<TextView>(R.id.tv_platform_type_one).setTextColor(
                ContextCompat.getColor(this, R.color.color_line_title))
            findViewById<ImageView>(R.id.iv_platform_type_one).visibility = View.GONE

            findViewById<RoundRelativeLayout>(R.id.rl_platform_type_two).setRvBackgroundColor(
                ContextCompat.getColor(this, R.color.color_F3F4F6),
                ContextCompat.getColor(this, R.color.transparent)
            )
            findViewById<TextView>(R.id.tv_platform_type_two).setTextColor(
                ContextCompat.getColor(this, R.color.color_line_title))
            findViewById<ImageView>(R.id.iv_platform_type_two).visibility = View.GONE
        }
    }

}
