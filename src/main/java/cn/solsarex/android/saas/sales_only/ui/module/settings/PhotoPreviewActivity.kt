/*
 * Shows a swipeable pager of image resource ids passed in through start, opening at the given
 * index and keeping the toolbar title as "current/total". onCreate builds the adapter over the
 * still empty list first, then getData fills that same list from the intent, notifies the adapter
 * and jumps to the start page.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.widget.PhotoPreviewAdapter
import kotlinx.android.synthetic.main.activity_photo_preview.*

class PhotoPreviewActivity : ToolbarActivity() {

    private var photoPreAdapter: PhotoPreviewAdapter? = null
    private var imageEntityList: ArrayList<Int> = ArrayList()
    private var initPosition = 0

    companion object {
        fun start(context: Activity, position: Int, imgList: ArrayList<Int>) {
            val intent = Intent(context, PhotoPreviewActivity::class.java)
            intent.putIntegerArrayListExtra("imgList", imgList)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        initView()
        getData()
    }

    private fun initView() {
        // The adapter holds this exact list instance, which getData later clears and refills, so
        // it must be notified after the refill.
        photoPreAdapter = PhotoPreviewAdapter(this, imageEntityList)
        vp_pager.adapter = photoPreAdapter
        vp_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(i: Int) {
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageSelected(i: Int) {
                initPosition = i
                // Pages are zero-based and the title is one-based, e.g. index 1 of 3 images shows
                // "2/3".
                setToolbarTitle(String.format("%s/%s", initPosition + 1, imageEntityList.size))
            }
        })
    }

    private fun getData() {
        // Expects the "imgList" extra that start puts in; launching without it makes this cast
        // fail.
        val imgList = intent.getIntegerArrayListExtra("imgList") as ArrayList<Int>
        imageEntityList.clear()
        imageEntityList.addAll(imgList)
        initPosition = intent.getIntExtra("position", 0)
        photoPreAdapter?.notifyDataSetChanged()
        vp_pager.currentItem = initPosition
        // Set here as well because the listener only updates the title on a page change.
        setToolbarTitle(String.format("%s/%s", initPosition + 1, imageEntityList.size))
    }
}
