/*
 * Tutorial video screen: the caller passes an integer type extra, and onCreate maps it to a
 * toolbar title and a fixed video URL, then gives the VideoView a StandardVideoController and
 * starts playback. The lifecycle overrides keep the player in step with the activity by pausing,
 * resuming and releasing it. Back presses go to the player first.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.VideoView

class VideoPlayActivity : ToolbarActivity() {

    companion object {
        /**
         * A null context still builds an intent but starts nothing, since startActivity is reached
         * through a safe call.
         */
        fun start(context: Context?, type: Int) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        val title: String
        val url: String
        // A missing extra defaults to 0. Types 0 to 8 each pick their own title and URL, and any
        // other value, such as -1 or 9, falls to the else branch.
        when (intent.getIntExtra("type", 0)) {
            0 -> {
                title = "多次称重"
                url = "https://cdn.example/videos/9a76f98e28f504bf10973f5ebaa8062e.mp4"
            }
            1 -> {
                title = "多次去皮"
                url = "https://cdn.example/videos/5509886871ad5fbd4130cde9bcb41cef.mp4"
            }
            2 -> {
                title = "新增商品"
                url = "https://cdn.example/videos/3487c45f0c561a9faed9146af379c93f.mp4"
            }
            3 -> {
                title = "胶筐"
                url = "https://cdn.example/videos/15c552de259d22ba35a4cd47839f2959.mp4"
            }
            4 -> {
                title = "销售开单"
                url = "https://cdn.example/videos/34c189ec7885482a83450daaf7992213.mp4"
            }
            5-> {
                title = "容大打印机教程视频"
                url = "https://cdn.example/videos/rongda.mp4"
            }
            6-> {
                title = "优博讯打印机教程视频"
                url = "https://cdn.example/videos/youboxun.mp4"
            }
            7-> {
                title = "芯烨云打印机教程视频"
                url = "https://cdn.example/videos/xinye.mp4"
            }
            8-> {
                title = "得实云打印机教程视频"
                url = "https://cdn.example/videos/deshi.mp4"
            }
            else -> {
                title = "垫付费用"
                url = "https://cdn.example/videos/5d3b5aaeda9ddb086f15fbc4e674969d.mp4"
            }
        }
        setToolbarTitle(title)
        findViewById<VideoView>(R.id.player).setUrl(url)
        val controller = StandardVideoController(this)
        // The controller is given the same title the toolbar shows.
        controller.addDefaultControlComponent(title, false)
        findViewById<VideoView>(R.id.player).setVideoController(controller)
        findViewById<VideoView>(R.id.player).start()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.player).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.player).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after super.onDestroy. Like every other use here, the view is
        // looked up by id each time rather than held in a field.
        findViewById<VideoView>(R.id.player).release()
    }

    override fun onBackPressed() {
        // The player gets the first chance to handle back. The activity's default back handling
        // runs only when the player returns false.
        if (!findViewById<VideoView>(R.id.player).onBackPressed()) {
            super.onBackPressed()
        }
    }

}
