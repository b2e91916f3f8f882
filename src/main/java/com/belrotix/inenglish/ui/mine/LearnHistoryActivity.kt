/*
 * Shows a learning-history screen that loads no data: a short toast reports that no history
 * exists, and the back icon finishes the activity.
 */
package com.belrotix.inenglish.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.ToastUtils

/**
 * 学习记录
 */
class LearnHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById below, or back_item cannot be found and the
        // listener call fails.
        setContentView(R.layout.activity_learn_history)

        ToastUtils.showShort("您暂时没有学习记录～")

        findViewById<ImageView>(R.id.back_item).setOnClickListener {
            finish()
        }
    }
}
