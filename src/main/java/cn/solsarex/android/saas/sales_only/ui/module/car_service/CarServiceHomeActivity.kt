/*
 * Hosts the car-service home screen and switches between a delivery fragment and an order fragment
 * inside fl_layout through the rg_home radio group. start uses a first-run flag in SpUtils to
 * choose between this screen and the guide. mCurrentIndex and the two fragment fields are shared
 * by initFragment, setFragmentSelected and hideAllFragment. A fragment is added with its tag the
 * first time its tab is chosen, and after that it is only shown or hidden. onActivityResult
 * forwards picked addresses, recommendations and search filters to the fragment fields, so those
 * fields must point to the attached instances.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListSearchEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.ui.view.pop.CarServiceMorePop

/**
 * @Description 物流叫车
 * 首页
 */
class CarServiceHomeActivity: ToolbarActivity() {

    /**
     * 0 selects the delivery tab and 1 the order tab, matching the when branches in initFragment
     * and setFragmentSelected.
     */
    private var mCurrentIndex = 0
    /**
     * Created eagerly. initFragment replaces it with the restored instance when the
     * FragmentManager holds one under the matching tag.
     */
    private var carServiceDeliverFragment: CarServiceDeliverFragment = CarServiceDeliverFragment()
    private var carServiceOrderFragment: CarServiceOrderFragment = CarServiceOrderFragment()

    companion object {
        fun start(context: Context?) {
            // The default of true means the first call ever reads true, stores false and opens the
            // guide. The guide's button then calls start again, which reads false and opens this
            // screen.
            val isFirst = SpUtils.getBoolean("sp_car_service_is_first", true)
            if (isFirst) {
                //引导页面
                SpUtils.put("sp_car_service_is_first", false)
                val intent = Intent(context, CarServiceGuideActivity::class.java)
                context?.startActivity(intent)
            } else {
                //首页
                val intent = Intent(context, CarServiceHomeActivity::class.java)
                context?.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_service_home)
        val rbDeliver = findViewById<RadioButton>(R.id.rb_deliver)
        // Checked before initView installs the checked-change listener, so setFragmentSelected
        // does not run here. initFragment makes the first transaction instead.
        rbDeliver.isChecked = true
        mCurrentIndex = 0
        initFragment(savedInstanceState)

        initView()
    }

    private fun initView() {
        setToolbarTitle("物流叫车")
        val rg = findViewById<RadioGroup>(R.id.rg_home)
        // Each tab change updates the title and mCurrentIndex, then swaps the visible fragment in
        // a new transaction.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_deliver -> {
                    setToolbarTitle("物流叫车")
                    mCurrentIndex = 0
                    setFragmentSelected(0)
                }
                R.id.rb_order -> {
                    setToolbarTitle("订单")
                    mCurrentIndex = 1
                    setFragmentSelected(1)
                }
            }
        }
        //更多
        val tvMore = findViewById<TextView>(R.id.tv_more)
        tvMore.setOnClickListener {
            showMorePop()
        }
    }

    /**
     * Builds one transaction that hides whatever is attached, then shows or adds the fragment for
     * mCurrentIndex. On a fresh start only the delivery fragment is added, and the order fragment
     * is added the first time its tab is chosen.
     */
    private fun initFragment(savedInstanceState: Bundle?){
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (savedInstanceState != null) {
            //屏幕旋转等导致的Activity重建，获取之前保存的索引
            mCurrentIndex = savedInstanceState.getInt("index")
            (fm.findFragmentByTag("deliver") as? CarServiceDeliverFragment)?.let { carServiceDeliverFragment = it }
            (fm.findFragmentByTag("order") as? CarServiceOrderFragment)?.let { carServiceOrderFragment = it }
        }

        // Both fragments are hidden before one is shown, so at most one of them is visible after
        // the commit.
        hideAllFragment(transaction)

        when (mCurrentIndex) {
            0 -> {
                // After recreation the fragments the FragmentManager restored are looked up by tag
                // and reused, so isAdded reflects them.
                if (carServiceDeliverFragment.isAdded) {
                    transaction.show(carServiceDeliverFragment)
                } else {
                    transaction.add(R.id.fl_layout, carServiceDeliverFragment, "deliver")
                }
            }
            1 -> {
                if (carServiceOrderFragment.isAdded) {
                    transaction.show(carServiceOrderFragment)
                } else {
                    transaction.add(R.id.fl_layout, carServiceOrderFragment, "order")
                }
            }
        }
        transaction.commit()
    }

    /**
     * Repeats initFragment's hide-then-show-or-add steps for a tab change. The tags must match the
     * ones initFragment looks up. Otherwise a recreated activity would not find the restored
     * fragment and would add a second copy.
     */
    private fun setFragmentSelected(index: Int) {
        val fm = supportFragmentManager
        fm.beginTransaction().run {
            hideAllFragment(this)

            when (index) {
                0 -> {
                    if (carServiceDeliverFragment.isAdded) this.show(carServiceDeliverFragment) else this.add(R.id.fl_layout, carServiceDeliverFragment, "deliver")
                }
                1 -> {
                    if (carServiceOrderFragment.isAdded) this.show(carServiceOrderFragment) else this.add(R.id.fl_layout, carServiceOrderFragment, "order")
                }
            }
            commit()
        }
    }

    /**
     * The isAdded checks skip any fragment that is not yet attached to this FragmentManager.
     */
    private fun hideAllFragment(transaction: FragmentTransaction) {
        if (carServiceDeliverFragment.isAdded) transaction.hide(carServiceDeliverFragment)
        if (carServiceOrderFragment.isAdded) transaction.hide(carServiceOrderFragment)
    }


    /**
     * 显示更多
     */
    private fun showMorePop() {
        // Switches tv_more to its selected icon and red color while the pop is open. The dismiss
        // listener set below restores the unselected icon and grey color.
        val tvMore = findViewById<TextView>(R.id.tv_more)
        tvMore.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_car_service_more_select, 0, 0)
        tvMore.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))

        val pop = CarServiceMorePop(this, false)
        pop.setOnClickListener(object : CarServiceMorePop.OnClickListener {
            override fun onClick(type: Int) {
                when (type) {
                    0 -> {

                    }
                    1 -> {
                        CommonRouteActivity.start(this@CarServiceHomeActivity)
                    }
                    2 -> {
                        AddressBookActivity.start(this@CarServiceHomeActivity)
                    }
                    3 -> {
                        OrderSelectActivity.start(this@CarServiceHomeActivity)
                    }
                }
                pop.dismiss()
            }
        })

        pop.setOnDismissListener {
            tvMore.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_car_service_more_un_select, 0, 0)
            tvMore.setTextColor(ContextCompat.getColor(this, R.color.color_6b7280))
        }

        val rg = findViewById<RadioGroup>(R.id.rg_home)
        pop.show(rg)
    }

    /**
     * Each branch requires its request code and RESULT_OK, and most also require non-null data.
     * Results reach the fragments through the fields that initFragment may have reassigned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The suggested vehicle and the packing, freight-model and weight texts are passed to
            // the delivery fragment together.
            Constant.REQUEST_CODE_FREIGHT_INFO == requestCode && resultCode == Activity.RESULT_OK && data != null -> {
                //获取建议车型成功
                carServiceDeliverFragment.setRecommendData(data.getSerializableExtra("vehicleEntity") as CityCarNewEntity?, data.getStringExtra("packingTypeName"), data.getStringExtra("freightModelName"), data.getStringExtra("weightRecommend"))
            }

            // The address book, address selection and map selection all return a
            // CarServiceDeliverAddressEntity under the same key, and each one ends in
            // setAddressInfo.
            Constant.REQUEST_CODE_SELECT_ADDRESS_BOOK == requestCode && resultCode == Activity.RESULT_OK && data != null -> {
                //地址簿获取的目的地
                val addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                carServiceDeliverFragment.setAddressInfo(addressBookEntity)
            }

            Constant.REQUEST_CODE_SELECT_ADDRESS == requestCode && resultCode == Activity.RESULT_OK && data != null -> {
                val addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                carServiceDeliverFragment.setAddressInfo(addressBookEntity)
            }

            Constant.REQUEST_CODE_SELECT_ADDRESS_MAP == requestCode && resultCode == Activity.RESULT_OK && data != null -> {
                val addressBookEntity = data.getSerializableExtra("addressBookEntity") as CarServiceDeliverAddressEntity
                carServiceDeliverFragment.setAddressInfo(addressBookEntity)
            }

            // Refreshes the order list using the chosen search filter.
            Constant.REQUEST_CODE_SEARCH_FILTER == requestCode && resultCode == Activity.RESULT_OK && data != null -> {
                //订单搜索
                val searchEntity = data.getSerializableExtra("searchEntity") as CarServiceOrderListSearchEntity
                carServiceOrderFragment.setRefresh(searchEntity)
            }

            // These two results carry no data and trigger a refresh with no arguments.
            Constant.REQUEST_CODE_FOR_REASON == requestCode && resultCode == Activity.RESULT_OK -> {
                carServiceOrderFragment.setRefresh()
            }

            Constant.REQUEST_LUJIA_ORDER_DETAIL == requestCode && resultCode == Activity.RESULT_OK -> {
                carServiceOrderFragment.setRefresh()
            }
        }
    }
}
