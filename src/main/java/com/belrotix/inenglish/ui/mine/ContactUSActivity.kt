/*
 * Shows the static contact layout. Its only behaviour is the back_item image, which finishes the
 * activity and returns to the screen that started it.
 */
package com.belrotix.inenglish.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity

/**
 * 联系我们
 */
class ContactUSActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        findViewById<ImageView>(R.id.back_item).setOnClickListener {
            finish()
        }
    }
}
