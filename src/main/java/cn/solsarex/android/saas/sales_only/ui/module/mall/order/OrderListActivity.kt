/*
 * Shows two order lists in one container, the mall orders and the solitaire orders, and switches
 * between them with two tabs in a custom toolbar. mType holds the visible tab (1 or 2). It is read
 * from saved state if there is any, otherwise from the "mType" intent extra, and defaults to 1.
 * initFragment adds or restores both fragments, and initToolbar wires the tabs, the underlines and
 * the scan icon to the same mType. A successful result from ScanActivity refreshes only the mall
 * list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.mall.scan.ScanActivity

class OrderListActivity : ToolbarActivity() {

    /**
     * 1 selects the mall tab and 2 the solitaire tab; onSaveInstanceState writes it out so the tab
     * survives recreation.
     */
    private var mType: Int = 1
    private lateinit var mMallOrderFragment: MallOrderFragment
    private lateinit var mSolitaireOrderFragment: SolitaireOrderFragment
    private lateinit var imgScan: ImageView
    private lateinit var line1:View
    private lateinit var line2:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // After recreation the saved tab wins over the intent extra, so a user who switched to tab
        // 2 stays there even if the activity was launched with mType 1.
        mType = savedInstanceState?.getInt("mType") ?: intent.getIntExtra("mType",1)
        initFragment()
        initToolbar()
    }


    private fun initToolbar() {
        val view = LayoutInflater.from(this).inflate(R.layout.view_toolbar_lujia_order_list, null)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
        imgScan = view.findViewById(R.id.img_scan)
        line1 = view.findViewById(R.id.tab_line_1)
        line2 = view.findViewById(R.id.tab_line_2)
        view.findViewById<View>(R.id.view_tab1).setOnClickListener {

           // Clicking the tab that is already shown does nothing, which avoids an empty hide/show
           // transaction.
           if (mType !=1)  {
               mType =1
               // The scan icon is only offered on the mall tab, since the scan result refreshes
               // only the mall fragment.
               imgScan.visibility = View.VISIBLE
               line1.visibility = View.VISIBLE
               line2.visibility = View.GONE
               supportFragmentManager.beginTransaction()
                   .hide(mSolitaireOrderFragment)
                   .show(mMallOrderFragment)
                   .commit()
           }
        }
        view.findViewById<View>(R.id.view_tab2).setOnClickListener {
           if (mType !=2)  {
               mType =2
               imgScan.visibility = View.GONE
               line2.visibility = View.VISIBLE
               line1.visibility = View.GONE
               supportFragmentManager.beginTransaction()
                   .hide(mMallOrderFragment)
                   .show(mSolitaireOrderFragment)
                   .commit()
           }
        }

        // Any mType other than 1 underlines the second tab.
        if (mType==1){
            line1.visibility =View.VISIBLE
            line2.visibility =View.GONE

        }else{
            line2.visibility =View.VISIBLE
            line1.visibility =View.GONE
        }
        // Any mType other than 2 shows the scan icon.
        imgScan.visibility =if (mType==2) View.GONE else View.VISIBLE
        imgScan.setOnClickListener {
            startActivityForResult(Intent(this, ScanActivity::class.java), Constant.REQUEST_SCAN_REQUEST_CODE)
        }
        setToolbarContainer(view)

        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
    }

    private fun initFragment(){

        // After recreation the FragmentManager has already re-added both fragments under these
        // tags, so they are reused instead of stacking a second pair in ll_container.
        val restoredMall = supportFragmentManager.findFragmentByTag("mall_order") as? MallOrderFragment
        val restoredSolitaire = supportFragmentManager.findFragmentByTag("solitaire_order") as? SolitaireOrderFragment
        // Only when both are found are they reused; otherwise a new pair is created and added.
        if (restoredMall != null && restoredSolitaire != null) {
            mMallOrderFragment = restoredMall
            mSolitaireOrderFragment = restoredSolitaire
            return
        }
        mMallOrderFragment = MallOrderFragment()
        mSolitaireOrderFragment = SolitaireOrderFragment()
        // The "order_no" extra goes only to the mall fragment, and only to a newly created one;
        // restored fragments keep their earlier arguments.
        if(!intent.getStringExtra("order_no").isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString("order_no",intent.getStringExtra("order_no") )
            mMallOrderFragment.arguments = bundle
        }

        // With mType 1 this hides solitaire and shows mall; with mType 2 it hides mall and shows
        // solitaire.
        supportFragmentManager.beginTransaction()
            .add(R.id.ll_container, mMallOrderFragment, "mall_order")
            .add(R.id.ll_container, mSolitaireOrderFragment, "solitaire_order")
            .hide(if (mType==1) mSolitaireOrderFragment else mMallOrderFragment)
            .show(if (mType==2) mSolitaireOrderFragment else mMallOrderFragment)
            .commit()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("mType", mType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and other request codes leave the list untouched.
        if (requestCode == Constant.REQUEST_SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mMallOrderFragment.refreshData()
        }
    }

}
