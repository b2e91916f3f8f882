/*
 * Shows a followed-accounts screen that loads no data: a short toast reports that nothing is
 * followed, and the back icon closes the screen.
 */
package com.belrotix.inenglish.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.ToastUtils

class FollowersActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers)
        ToastUtils.showShort("您暂时没有关注记录～")
        findViewById<ImageView>(R.id.back_item).setOnClickListener {
            // finish() ends only this activity, revealing whichever screen lies beneath it in the
            // back stack.
            finish()
        }
    }
}
