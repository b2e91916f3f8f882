/*
 * Extensions on View for a moment row. Called on a row's root, each does a fresh findViewById
 * through that row's subtree, so a bind that reads several properties searches once per property.
 * titleLabel here extends View, while the moments package's titleLabel extends Fragment, so the
 * receiver type decides which one applies.
 */
package kotlinx.android.synthetic.main.moment_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rishabhharit.roundedimageview.RoundedImageView
import com.belrotix.inenglish.R

// Accessors that Kotlin's Android Extensions plugin generates from layout/moment_item.xml.
val View.avatarView: RoundedImageView get() = findViewById(R.id.avatarView)
val View.userName: TextView get() = findViewById(R.id.userName)
val View.timeLabel: TextView get() = findViewById(R.id.timeLabel)
val View.titleLabel: TextView get() = findViewById(R.id.titleLabel)
val View.likeCountLabel: TextView get() = findViewById(R.id.likeCountLabel)
val View.likeIcon: ImageView get() = findViewById(R.id.likeIcon)
val View.commentCountLabel: TextView get() = findViewById(R.id.commentCountLabel)
val View.shareCountLabel: TextView get() = findViewById(R.id.shareCountLabel)
val View.coverView: ImageView get() = findViewById(R.id.coverView)
val View.likeView: LinearLayout get() = findViewById(R.id.likeView)
val View.followButton: TextView get() = findViewById(R.id.followButton)
val View.commentView: LinearLayout get() = findViewById(R.id.commentView)
val View.shareView: LinearLayout get() = findViewById(R.id.shareView)
