/*
 * Getters for the register-info form, each looking its view up by id on every read. commitButton
 * and back_item share names with the feedback package's getters; a caller gets whichever package
 * it imports.
 */
package kotlinx.android.synthetic.main.activity_register_info

import android.app.Activity
import android.widget.EditText
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.rishabhharit.roundedimageview.RoundedImageView
import com.belrotix.inenglish.R

// Accessors that Kotlin's Android Extensions plugin generates from layout/activity_register_info.xml.
val Activity.male: TextView get() = findViewById(R.id.male)
val Activity.female: TextView get() = findViewById(R.id.female)
/**
 * Typed as RoundedImageView, so the view with this id must be of that class or the cast fails.
 */
val Activity.avatarImageView: RoundedImageView get() = findViewById(R.id.avatarImageView)
val Activity.commitButton: Button get() = findViewById(R.id.commitButton)
val Activity.enTextField: EditText get() = findViewById(R.id.enTextField)
val Activity.cnTextField: EditText get() = findViewById(R.id.cnTextField)
val Activity.tipTextField: EditText get() = findViewById(R.id.tipTextField)
val Activity.back_item: ImageView get() = findViewById(R.id.back_item)
