/*
 * Shows a favorites screen that loads no data: a short toast reports that nothing is saved yet,
 * and the back icon closes the screen.
 */
package com.belrotix.inenglish.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.ToastUtils

class FavoriteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        // This runs on every onCreate, so recreating the activity, for example on rotation, shows
        // the toast again.
        ToastUtils.showShort("您暂时没有收藏记录～")
        findViewById<ImageView>(R.id.back_item).setOnClickListener {
            finish()
        }
    }
}
