/*
 * Shows a web page whose address comes from the launching intent's "url" extra. The page is loaded
 * once into the layout's WebView in onCreate, and the back button closes the screen.
 */
package com.belrotix.inenglish.ui.privicay

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity

class PrivicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privicy)
        findViewById<ImageView>(R.id.back_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<WebView>(R.id.content_View).loadUrl(intent.getStringExtra("url"))
    }
}
