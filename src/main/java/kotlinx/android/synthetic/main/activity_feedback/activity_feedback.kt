/*
 * Each property looks its view up by id in the activity on every read, with no caching. Read them
 * only after setContentView with the feedback layout.
 */
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.Button
import com.belrotix.inenglish.R

// Accessors that Kotlin's Android Extensions plugin generates from layout/activity_feedback.xml.
val Activity.commitButton: Button get() = findViewById(R.id.commitButton)
val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.back_item: ImageView get() = findViewById(R.id.back_item)
