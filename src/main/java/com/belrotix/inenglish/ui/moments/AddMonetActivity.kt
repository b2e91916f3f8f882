/*
 * Screen for publishing a moment: the user picks a video, Glide shows its preview in the image
 * view, the user enters a title and taps commit. The commit handler copies the title and the
 * preview bitmap into AddMomentViewModel, registers this activity as a load observer and starts
 * the load. When loadFinished runs, it stores the result as the current moment in TextBookManager
 * and shows a success HUD. Once the HUD is dismissed, the activity broadcasts a momentCreated
 * notice and closes.
 */
package com.belrotix.inenglish.ui.moments

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cmcy.medialib.utils.MediaSelector
import com.thuongnh.zprogresshud.ZProgressHUD
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.network.LoadState

class AddMonetActivity : BaseActivity(), LoadDataObserver {

    val viewModel = AddMomentViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_monet)
        val back = findViewById<ImageView>(R.id.back_item)
        back.setOnClickListener { finish() }

        findViewById<RelativeLayout>(R.id.cameraView).setOnClickListener {

            MediaSelector
                .get()
                .showCamera(false)
                .setSelectMode(0)
                .setMediaType(2)
                .setListener(object :MediaSelector.MediaSelectorListener{
                    // Only the first selected path is used, for both the preview and the upload; a
                    // null result list makes the !! throw.
                    override fun onMediaResult(media: MutableList<String>?) {
                        GlideApp.with(this@AddMonetActivity).load(media!!.first()).into(findViewById<ImageView>(R.id.imageView))
                        viewModel.videoPath = media.first()
                    }

                })
                .jump(this)
        }

        findViewById<TextView>(R.id.commitButton).setOnClickListener {
            // Only an empty title is rejected, so a title of spaces passes.
            if(findViewById<EditText>(R.id.editText).text.isEmpty()){
                ToastUtils.showShort("请输入标题～")
                return@setOnClickListener
            }

            showLoading("发布中")
            viewModel.title = findViewById<EditText>(R.id.editText).text.toString()
            // The bitmap on screen, which is the preview Glide loaded, becomes the uploaded cover.
            viewModel.thumbnail = findViewById<ImageView>(R.id.imageView).drawable.toBitmap()
            // Observers are added on the first click only, so repeated taps run loadFinished once
            // per result.
            viewModel.addOnLoadObserver(this, this)

            viewModel.loadData(this,this)
        }
    }

    private fun notifyUpdate(){
        // The same intent goes out locally and system-wide, so receivers registered either way get
        // the "momentCreated" extra.
        val intent = Intent("android.intent.action.CART_BROADCAST")
        intent.putExtra("data", "momentCreated")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        sendBroadcast(intent)
    }

    override fun loadFinished() {
        // A result that isn't a MomentInfo sets momentInfo to null.
        TextBookManager.momentInfo = viewModel.getDataValue() as? MomentInfo 
        hideHUDWithSuccess("发布成功～",object :ZProgressHUD.OnDialogDismiss{
            override fun onDismiss() {
                notifyUpdate()
                finish()
            }

        })
    }

    /**
     * Load-state changes are ignored; the HUD is driven only by showLoading and loadFinished.
     */
    override fun changeLoadState(loadState: LoadState) {

    }
}
