/*
 * Six getters for the login screen, each doing a fresh findViewById on every read. They extend any
 * Activity, so they find views only while that activity shows the login layout.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.EditText
import android.widget.Button
import android.widget.TextView
import com.belrotix.inenglish.R

// Accessors that Kotlin's Android Extensions plugin generates from layout/activity_login.xml.
val Activity.codeTextView: TextView get() = findViewById(R.id.codeTextView)
val Activity.phoneNumField: EditText get() = findViewById(R.id.phoneNumField)
val Activity.codeTextField: EditText get() = findViewById(R.id.codeTextField)
val Activity.loginButton: Button get() = findViewById(R.id.loginButton)
val Activity.oneKeyLogin: Button get() = findViewById(R.id.oneKeyLogin)
val Activity.wxButton: Button get() = findViewById(R.id.wxButton)
