/*
 * Displays the cost-voucher photos passed to start in a four-column grid and opens
 * PictureSelector's preview when one is tapped. start puts a ProductImageEntity list into the
 * intent. initView reads it back, copies each image_url into a new UploadImageEntity in
 * uploadImageList, and hands that list to UploadImageCommonAdapter. The click handler builds a
 * LocalMedia list from uploadImageList and passes it, with the tapped position, to the preview.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductImageEntity
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_car_service_evidence.*

import java.io.Serializable

/**
 * @Description 物流叫车
 * 费用凭证
 */
class CarServiceEvidenceActivity : ToolbarActivity() {

    /**
     * The adapter receives this same list, so initView clears and refills it before it creates the
     * adapter.
     */
    private var uploadImageList: ArrayList<UploadImageEntity> = arrayListOf()
    private var uploadImageAdapter: UploadImageCommonAdapter? = null

    companion object {

        fun start(context: Activity?, photoList: ArrayList<ProductImageEntity>?) {
            val intent = Intent(context, CarServiceEvidenceActivity::class.java)
            // The cast selects the Serializable overload of putExtra. A null photoList stores a
            // null extra, which initView reads back as null, leaving the grid empty.
            intent.putExtra("photoList", photoList as Serializable?)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_service_evidence)
        initView()
    }

    private fun initView() {
        setToolbarTitle("费用凭证")
        val list = intent.getSerializableExtra("photoList") as ArrayList<ProductImageEntity>?
        uploadImageList.clear()
        // Only url is filled in here, and path is left unset. Two photos in give two entries in
        // the same order.
        list?.forEach { item ->
            val entity = UploadImageEntity()
            entity.url = item.image_url
            uploadImageList.add(entity)
        }

        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        rcy_image.layoutManager = GridLayoutManager(this, 4)
        rcy_image.adapter = uploadImageAdapter
        // The LocalMedia list is rebuilt on every tap, so it reflects uploadImageList at that
        // moment.
        uploadImageAdapter?.setOnItemClickListener { _, _, position ->
            val selectList: ArrayList<LocalMedia> = arrayListOf()
            // Entities with a local path are previewed from it; otherwise their url is used.
            for (entity in uploadImageList) {
                val previewPath = if (!entity.path.isNullOrEmpty()) entity.path else entity.url
                if (!previewPath.isNullOrEmpty()) {
                    val localMedia = LocalMedia()
                    localMedia.path = previewPath
                    selectList.add(localMedia)
                }
            }
            // Guards the preview index, because selectList can be shorter than the grid when some
            // items lack both a path and a url.
            if (position < selectList.size) {
                // Opens the preview at the tapped index and loads the images through GlideEngine.
                PictureSelector.create(this)
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(position, false, selectList)
            }
        }
    }
}
