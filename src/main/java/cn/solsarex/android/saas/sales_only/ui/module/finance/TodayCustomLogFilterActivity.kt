/*
 * Lets the user choose or clear a shop filter and hands it back to the caller. start() opens the
 * screen for Constant.REQUEST_CODE_SEARCH_FILTER with the current shop. The shop row opens
 * ShopListActivity, and a result under REQUEST_CODE_SHOP_LIST replaces the selection. Confirm
 * returns shopId and shopName with RESULT_OK and finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

class TodayCustomLogFilterActivity : ToolbarActivity() {
    /**
     * This is the pending selection sent back on confirm; null for both means no shop filter.
     */
    private var mShopId: String? = null
    private var mShopName: String? = null

    companion object {
        fun start(activity: Activity, shopId: String?, shopName: String?) {
            val intent = Intent(activity, TodayCustomLogFilterActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_custom_log_filter)
        setToolbarTitle("筛选")
        mShopId = intent.getStringExtra("shopId")
        mShopName = intent.getStringExtra("shopName")
        // With no name passed in, tv_shop keeps its layout text.
        if(!mShopName.isNullOrEmpty()){
            val mTvShop = findViewById<TextView>(R.id.tv_shop)
            mTvShop.text = mShopName
        }

        findViewById<LinearLayout>(R.id.ll_shop).setOnClickListener {
            ShopListActivity.start(this)
        }

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // After a reset, confirm returns both extras as null.
            mShopId = null
            mShopName = null
            val mTvShop = findViewById<TextView>(R.id.tv_shop)
            mTvShop.text = mShopName
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra("shopId", mShopId)
            intent.putExtra("shopName", mShopName)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled shop pick keeps the current selection.
        if(resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            Constant.REQUEST_CODE_SHOP_LIST -> {
                if (data != null) {
                    // This requires a "shop" extra; if it is missing, the cast to non-null Shop
                    // fails.
                    val shop = data.getSerializableExtra("shop") as Shop
                    mShopId = shop.shop_id
                    mShopName = shop.name
                    val mTvShop =  findViewById<TextView>(R.id.tv_shop)
                    mTvShop.text = mShopName
                }
            }
        }

    }
}
