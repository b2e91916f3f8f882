/*
 * Collects feedback text and blocks empty submissions. It sends the text through FeedbackViewModel
 * while a loading HUD shows. When loading finishes, a zero response code shows success and closes
 * the screen. Any other result shows failure and leaves the screen open for another try.
 */
package com.belrotix.inenglish.ui.feedback

import android.os.Bundle
import com.thuongnh.zprogresshud.ZProgressHUD
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.network.LoadState
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity(), LoadDataObserver {

    private val viewModel: FeedbackViewModel = FeedbackViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        commitButton.setOnClickListener {
            // Only an empty field is rejected; text made only of spaces is still sent.
            if (editText.text.isEmpty()) {
                ToastUtils.showShort("请填写您的反馈信息")
            } else {
                commit()
            }
        }

        back_item.setOnClickListener {
            finish()
        }
    }

    private fun commit() {
        showLoading("提交中")

        // The content must be set before loadData, because the view model's request reads this
        // field when it runs.
        viewModel.content = editText.text.toString()

        // The data observer, added on the first send only, marks the load as finished, and
        // loadFinished decides success from the response code.
        viewModel.addOnLoadObserver(this, this)

        viewModel.loadData(this, this)
    }

    override fun loadFinished() {
        val code = viewModel.getCodeValue()
        // A null code counts as failure, just like any nonzero code.
        if (code != null && code == 0) {
            hideHUDWithSuccess("提交成功～", ZProgressHUD.OnDialogDismiss {
                finish()
            })
        } else {
            hideHUDWithFail("提交失败！")
        }
    }

    // Load-state changes are ignored here; the HUD alone shows progress.
    override fun changeLoadState(loadState: LoadState) {
    }
}
