/*
 * Collects profile details for a new or existing user, validates them and submits them through
 * RegisterInfoViewModel. In edit mode, set by the isEdit extra, the fields are pre-filled from
 * UserCenter. A valid submit copies the form into the view model, shows a loading HUD and starts
 * the load. loadFinished then asks the view model to store the returned user, sends a new user to
 * the main screen or broadcasts a refresh after an edit, and finishes when the success HUD closes.
 */
package com.belrotix.inenglish.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cmcy.medialib.utils.MediaSelector
import com.thuongnh.zprogresshud.ZProgressHUD
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.network.LoadState
import kotlinx.android.synthetic.main.activity_register_info.*

class RegisterInfoActivity : BaseActivity(), LoadDataObserver
{
    // Holds the form values between the click handlers and the upload request that the view model
    // builds.
    val viewModel = RegisterInfoViewModel()
    // Read from the isEdit extra; it relaxes the avatar check and chooses between opening the main
    // screen and broadcasting a refresh after success.
    private var isEdit = false;

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)

        isEdit = intent.getBooleanExtra("isEdit", false)
        // The two gender buttons act as a pair: each highlights itself, clears the other and
        // stores the code sent to the server, "0" for male and "1" for female.
        male.setOnClickListener {
            it.background =
                resources.getDrawable(R.drawable.round_border_y)
            this.female.background = null
            viewModel.gender = "0"
        }
        female.setOnClickListener {
            it.background =
                resources.getDrawable(R.drawable.round_border_y)
            this.male.background = null
            viewModel.gender = "1"
        }
        // Opens the media picker without the camera; the first chosen path is shown at once and
        // kept so the view model can attach it as the avatar file.
        avatarImageView.setOnClickListener {
            MediaSelector.get()
                .showCamera(false)
                .setSelectMode(0)
                .setMediaType(1)
                .setListener(object : MediaSelector.MediaSelectorListener {
                    override fun onMediaResult(path: MutableList<String>?) {
                        GlideApp.with(this@RegisterInfoActivity).load(path!!.first())
                            .into(this@RegisterInfoActivity.avatarImageView)
                        viewModel.avatarPath = path.first()
                    }
                })
                .jump(this)
        }
        commitButton.setOnClickListener {
            // The checks run in order and stop at the first failure with a toast. An avatar is
            // required only for a new user, since an edit with no new picture sends no avatar
            // part.
            if (viewModel.avatarPath.isEmpty() && !isEdit)
            {
                ToastUtils.showShort("请选择您的图像～")
                return@setOnClickListener
            }
            if (viewModel.gender.isEmpty())
            {
                ToastUtils.showShort("请选择您的性别～")
                return@setOnClickListener
            }
            if (this.enTextField.text.toString().isEmpty())
            {
                ToastUtils.showShort("请填写您的英文名～")
                return@setOnClickListener
            }

            if (this.cnTextField.text.toString().isEmpty())
            {
                ToastUtils.showShort("请填写您的中文名～")
                return@setOnClickListener
            }
            viewModel.enName = this.enTextField.text.toString()
            viewModel.cnName = this.cnTextField.text.toString()
            // Fall back to the hint text when no tip was entered
            if (this.tipTextField.text.toString().isEmpty())
            {
                viewModel.tip = this.tipTextField.hint.toString()
            }
            else
            {
                viewModel.tip = this.tipTextField.text.toString()
            }
            doRegister()
        }
        back_item.visibility = View.GONE
        back_item.setOnClickListener {
            finish()
        }
        if (isEdit)
        {
            back_item.visibility = View.VISIBLE
            val user = UserCenter.user()
            user?.let {
                GlideApp.with(this).load(user.avatar).placeholder(R.mipmap.default_avatar)
                    .into(this.avatarImageView)
                this.enTextField
                    .setText(Editable.Factory.getInstance().newEditable(user.enName))
                this.tipTextField
                    .setText(Editable.Factory.getInstance().newEditable(user.userTip))
                this.cnTextField
                    .setText(Editable.Factory.getInstance().newEditable(user.name))
                // Setting the gender code here, not just the highlight, lets an unchanged edit
                // pass the gender check on submit.
                if (it.isFemale())
                {
                    this.female.background =
                        resources.getDrawable(R.drawable.round_border_y)
                    viewModel.gender = "1"
                }
                else
                {
                    this.male.background =
                        resources.getDrawable(R.drawable.round_border_y)
                    viewModel.gender = "0"
                }
            }
        }
    }

    private fun doRegister()
    {
        showLoading("提交中")
        // Observers are added on the first submit only, so each result calls loadFinished once.
        viewModel.addOnLoadObserver(this, this)
        viewModel.loadData(this, this)
    }

    private fun notifyUpdate()
    {
        // The same intent goes out through LocalBroadcastManager and as a global broadcast, so
        // receivers registered either way get the userRefreshed signal.
        val intent = Intent("android.intent.action.CART_BROADCAST")
        intent.putExtra("data", "userRefreshed")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        sendBroadcast(intent)
    }

    override fun loadFinished()
    {
        // syncUser is true only when the response held a UserInfo and UserCenter now has a user;
        // otherwise the HUD shows failure and the screen stays open for another try.
        if (viewModel.syncUser())
        {
            if (!isEdit)
            {
                MyApplication.application?.gotoMain(this)
            }
            else
            {
                notifyUpdate()
            }
            hideHUDWithSuccess("提交成功", ZProgressHUD.OnDialogDismiss {
                finish()
            })
        }
        else
        {
            hideHUDWithFail("提交失败！")
        }
    }

    override fun changeLoadState(loadState: LoadState)
    {

    }
}
