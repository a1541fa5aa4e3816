/*
 * Shows a bottom-anchored dialog for typing a note and managing a grid of uploaded pictures, and
 * hands both back through RightListener when confirm is pressed. show() builds the views on every
 * call, filling the text box and a working picture list from the constructor values. Picking goes
 * out through UploadImageUtils, and the picks come back in through returnSelectImgResult. The
 * dialog then asks the host activity to upload them one index at a time, and each result returns
 * through returnUploadImageData, which adds the entry and starts the next index. With type 1 the
 * title and pictures are hidden and the note is capped at 50 characters.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.brevity.SalesBrevityGoodListActivity
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnGoodListActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.SearchInfoUtils
import cn.solsarex.android.saas.sales_only.util.UploadImageUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import java.io.File

/**
 * type 0, the default, shows the note with pictures, and 1 shows only the note;
 * uploadImageOriginalList is not itself changed, because its entries are copied into
 * uploadImageList.
 */
class NoteAndImageInputDialog(
    var activity: BaseActivity,
    var noteOriginal: String?,
    var uploadImageOriginalList: ArrayList<UploadImageEntity>?,
    var type: Int = 0
) : AlertDialog(activity, R.style.BottomDialog) {

    /**
     * Receives the note text and the dialog's own uploadImageList instance, not a copy.
     */
    interface RightListener {
        fun onClick(noteInput: String, uploadImageListInput: ArrayList<UploadImageEntity>)
    }

    private var uploadImageAdapter: UploadImageCommonAdapter? = null
    /**
     * The adapter wraps this same instance, so adds and removes here show in the grid after
     * notifyDataSetChanged.
     */
    private var uploadImageList: ArrayList<UploadImageEntity> = ArrayList()
    /**
     * Holds the pictures from the latest pick; every position in the upload calls is an index into
     * this list.
     */
    private var selectImage: ArrayList<LocalMedia> = ArrayList()
    private var num = 0
    /**
     * Note length limit: 300 by default, set to 50 in initView when type is 1.
     */
    private var mMaxNum = 300
    private var rightListener: RightListener? = null

    init {
        // Must come before content is added, and init runs before initView calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Runs from show() after super.show(), so each show rebuilds views and listeners and resets
     * the picture list from the constructor values.
     */
    private fun initView() {
        setCancelable(false)
        val mView: View = layoutInflater.inflate(R.layout.layout_note_and_image_input_dialog, null)
        val closeView: ImageView = mView.findViewById(R.id.iv_close)
        val layout: RoundRelativeLayout = mView.findViewById(R.id.rl_layout)
        val etNote: EditText = mView.findViewById(R.id.et_note)
        val tvTextNumber: TextView = mView.findViewById(R.id.tv_text_number)
        val tvTitle: TextView = mView.findViewById(R.id.tv_title)
        val rvImages: RecyclerView = mView.findViewById(R.id.rv_images)
        val btnConfirm: RoundTextView = mView.findViewById(R.id.btn_confirm)
        if (type == 1) {
            tvTitle.visibility = View.GONE
            rvImages.visibility = View.GONE
            mMaxNum = 50
            // With the grid gone, the note area is fixed at 98dp tall.
            layout.layoutParams.height = SizeUtils.dp2px(98f)
        }
        closeView.setOnClickListener {
            SearchInfoUtils.hideSystemKeyBoard(activity, etNote)
            dismiss()
        }
        // Replaces any filters set in the layout with this one alone.
        etNote.filters = arrayOf(EmojiInputFilter())
        etNote.addTextChangedListener(object : TextWatcher {
            private var wordNum: CharSequence = ""
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Keeps the whole new text, which afterTextChanged checks against the limit.
                wordNum = s
            }

            override fun afterTextChanged(s: Editable) {
                // For example, 12 characters typed gives "12/300".
                tvTextNumber.text = "${num + s.length}/$mMaxNum"
                selectionStart = etNote.selectionStart
                selectionEnd = etNote.selectionEnd
                // wordNum is the full text from onTextChanged, so this trims one char before the
                // cursor when input goes past mMaxNum (300, or 50 when type is 1); with the cursor
                // at the start it trims the excess from the end instead.
                if (wordNum.length > mMaxNum) {
                    // Example: the limit is 50, the text is 51 characters and the cursor is at 51,
                    // so delete(50, 51) removes the character just typed.
                    if (selectionStart > 0) s.delete(selectionStart - 1, selectionEnd) else s.delete(mMaxNum, s.length)
                    // setText re-enters this watcher and overwrites selectionEnd
                    val tempSelection = selectionEnd
                    etNote.setText(s)
                    etNote.setSelection(tempSelection)
                }
            }
        })
        // setText fires the watcher, which fills the counter, so only the empty case sets it here.
        if (!noteOriginal.isNullOrEmpty()) {
            etNote.setText(noteOriginal)
        } else {
            tvTextNumber.text = "0/$mMaxNum"
        }
        // Clearing first stops a repeated show() from doubling the entries.
        uploadImageList.clear()
        uploadImageOriginalList?.also { uploadImageList.addAll(it) }
        uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)
        rvImages.layoutManager = GridLayoutManager(context, 3)
        rvImages.adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener { _, view, position ->
            SearchInfoUtils.hideSystemKeyBoard(activity, etNote)
            if (view.id == R.id.iv_add) {
                // Picks come back into the dialog only through returnSelectImgResult.
                UploadImageUtils.showPermissionDialog(activity as RxAppCompatActivity, uploadImageList, false)
            } else if (view.id == R.id.iv_delete) {
                // The adapter's position matches this list because the adapter is built over it.
                uploadImageList.removeAt(position)
                uploadImageAdapter?.notifyDataSetChanged()
            }
        }
        uploadImageAdapter?.setOnItemClickListener { _, _, position ->
            val selectList = uploadImageList.filter { !it.path.isNullOrEmpty() }.mapTo(ArrayList()) { LocalMedia().apply { path = it.path } }
            if (position < selectList.size) {
                PictureSelector.create(activity as AppCompatActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, selectList)
            }
        }
        btnConfirm.setOnClickListener {
            // The live list is passed, so later changes to uploadImageList are seen by the
            // listener.
            rightListener?.onClick(etNote.text.toString(), uploadImageList)
            SearchInfoUtils.hideSystemKeyBoard(activity, etNote)
            dismiss()
        }
        etNote.requestFocus()
        SearchInfoUtils.showSystemKeyBoard(context, etNote)
        setContentView(mView)
        // Any dismissal, including from the close button, hides the keyboard.
        setOnDismissListener { SearchInfoUtils.hideSystemKeyBoard(activity, etNote) }
    }

    /**
     * 返回选中的图片
     */
    fun returnSelectImgResult(selectList: ArrayList<LocalMedia>) {
        // An empty selection keeps the earlier state and starts nothing; otherwise earlier picks
        // are replaced and uploading starts at index 0.
        if (selectList.isNotEmpty() && selectList.size > 0) {
            selectImage.clear()
            selectImage.addAll(selectList)
            uploadImageData(0)
        }
    }

    /**
     * A missing file shows a toast and ends the chain, so later picks are not uploaded. Only the
     * three activity types below get an upload request; any other host gets none.
     */
    private fun uploadImageData(position: Int) {
        val file = File(UploadImageUtils.getImagePath(selectImage, position))
        if (!file.exists()) {
            ToastUtils.show("文件不存在，请修改文件路径")
            return
        }
        (activity as? SalesBrevityGoodListActivity)?.uploadImageData(position, file)
        (activity as? CustomerAmountsDetailActivity)?.uploadImageData(position, file)
        (activity as? SalesReturnGoodListActivity)?.uploadImageData(position, file)
    }

    /**
     * Called back by the host for each index. On success with a null map nothing is added and the
     * chain stops. Example: with three picks, success at 0 adds an entry and uploads index 1.
     */
    fun returnUploadImageData(isSuccess: Boolean, position: Int, t: Map<String, String>?) {
        if (isSuccess) {
            t?.let {
                UploadImageEntity().apply {
                    path = it["url"]
                    url = it["url"]
                    // The local path comes from the same index in selectImage that was uploaded.
                    localPath = UploadImageUtils.getImagePrimaryPath(selectImage, position)
                    // A missing filename is stored as an empty string.
                    filename = it["filename"] ?: ""
                }.also { it1 -> uploadImageList.add(it1) }
                uploadImageAdapter?.notifyDataSetChanged()
                // Goes on to the next picked image; a failure goes on with the image after it.
                if (selectImage.size > position + 1) {
                    uploadImageData(position + 1)
                }
            }
        } else {
            // Removing the failed item shifts later indexes down by one, so the next one, now at
            // this index, is uploaded.
            if (selectImage.isNotEmpty() && selectImage.size > 0 && selectImage.size - 1 >= position) {
                // Example: with picks [A, B, C], a failure of B at index 1 leaves [A, C], and C is
                // uploaded at index 1.
                selectImage.removeAt(position)
                if (selectImage.size > position) {
                    uploadImageData(position)
                }
            }
        }
    }

    /**
     * super.show() comes first so the window exists before initView and the window settings.
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside an AlertDialog bring up the soft
     * keyboard.
     */
    override fun show() {
        super.show()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }


    /**
     * Without a listener, confirm only hides the keyboard and closes the dialog.
     */
    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }
}
