/*
 * Shows a read-only rich-text description passed in by the caller. start() puts the text in the
 * "description" extra, and onCreate reads it back and builds a custom toolbar with a back button.
 * initEditor then turns off input, sets height, font size and padding, decodes a few HTML entities
 * and loads the result.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.AndroidBug5497Workaround
import cn.solsarex.android.saas.sales_only.R

import jp.wasabeef.richeditor.RichEditor

/**
 * 图文描述
 */
class TextAndImageActivity:ToolbarActivity() {

    /**
     * Null when the caller passed no extra. In that case initEditor returns before setting any
     * HTML.
     */
    private var description: String? = null

    companion object {
        fun start(activity: Activity, desc: String?) {
            val intent = Intent(activity, TextAndImageActivity::class.java)
            intent.putExtra("description", desc)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_and_image)
        AndroidBug5497Workaround.assistActivity(this)
        description = intent.getStringExtra("description")
        initView()
    }

    fun initView() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null)
        view.findViewById<TextView>(R.id.toolbar_title).text = "图文描述"
        // The back icon calls onBackPressed, so it acts like the system back key.
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
        setToolbarContainer(view)

        initEditor()
    }

    private fun initEditor() {
        // Input is off, so the editor only displays the HTML.
        findViewById<RichEditor>(R.id.rich_editor).setInputEnabled(false)
        findViewById<RichEditor>(R.id.rich_editor).setEditorHeight(200)
        findViewById<RichEditor>(R.id.rich_editor).setEditorFontSize(22)
        findViewById<RichEditor>(R.id.rich_editor).setPadding(10, 10, 10, 10)
        findViewById<RichEditor>(R.id.rich_editor).setPlaceholder("请添加图文描述...")

        // Each entity is replaced everywhere it occurs. For example, "&lt;p&gt;a&lt;/p&gt;"
        // becomes "<p>a</p>" before it is loaded.
        var html = description
        html ?: return
        if (html.contains("&quot;")) {
            html = html.replace("&quot;", "\"")
        }
        if (html.contains("&amp;")) {
            // "&amp;" is decoded after "&quot;", so "&amp;quot;" turns into "&quot;" and not a
            // quote mark. "&amp;lt;" still becomes "<", because "&lt;" is decoded later.
            html = html.replace("&amp;", "&")

        }
        if (html.contains("&lt;")) {
            html = html.replace("&lt;", "<")

        }
        if (html.contains("&gt;")) {
            html = html.replace("&gt;", ">")

        }
        findViewById<RichEditor>(R.id.rich_editor).html = html
    }

}
