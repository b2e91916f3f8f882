/*
 * Shows textbook pages as swipeable images, each overlaid with tappable hot areas that play audio
 * and show a text tip. setupPages builds one container per page up front into contentViews. The
 * pager adapter only attaches and detaches those prebuilt views, so setupPages must run before the
 * adapter is set. Tapping an area marks it selected, asks the view model to speak it and places
 * the single shared tipView on the current page. Changing page clears the selection and removes
 * the tip, and leaving through back stops speech and broadcasts a refresh one second later.
 */
package com.belrotix.inenglish.ui.textbooks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity

class TextBookPageActivity : BaseActivity() {

    /**
     * Holds one prebuilt container per page, indexed by page number. The adapter, onPageSelected
     * and play all index into it.
     */
    private val contentViews = ArrayList<ViewGroup>()

    /**
     * Holds the page index last reported by onPageSelected, which tells the listener which
     * container still holds the tip.
     */
    private var currentPosition: Int = 0

    /**
     * A single tip view, created lazily in play and moved between page containers. Its parent is
     * null whenever it is detached.
     */
    private var tipView: LinearLayout? = null

    /**
     * The last tapped hot area, kept so its selected state can be cleared when another area is
     * tapped or the page changes.
     */
    var selectedHotArea: View? = null

    val viewModel = TextBookPageViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_book_page)
        // These flags let the window's content cover the whole screen and extend past its limits.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setupPages()
        findViewById<ViewPager>(R.id.viewPager).adapter = TextBookPageAdapter(this)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Clear selection and remove the tip from the old page before updating
                // currentPosition, which still names that page here.
                selectedHotArea?.isSelected = false
                if (tipView?.parent != null) {
                    contentViews[currentPosition].removeView(tipView)
                }
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        findViewById<ImageView>(R.id.back_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Speech is stopped before leaving. The refresh broadcast is posted one second
                // later on this thread's Handler, and nothing here removes that Runnable, so it
                // still runs after finish.
                viewModel.finishSpeak()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        notifyUpdate()
                    }
                }, 1000)
                finish()

            }
        })
        findViewById<ImageView>(R.id.words_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Speech is stopped before the words screen opens, and that screen slides in with
                // the custom animations.
                viewModel.finishSpeak()
                startActivity(Intent(this@TextBookPageActivity, TextBookWordsActivity::class.java))
                overridePendingTransition(R.anim.animation_in, R.anim.animation_out)
            }
        })
        findViewById<ImageView>(R.id.sentence_item).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                viewModel.finishSpeak()
                startActivity(
                    Intent(
                        this@TextBookPageActivity,
                        TextBookExpressionsActivity::class.java
                    )
                )
                overridePendingTransition(R.anim.animation_in, R.anim.animation_out)
            }
        })
    }

    /**
     * Sends one intent, with extra "data" set to "userRefreshed", to in-process receivers through
     * LocalBroadcastManager and to system-wide receivers through sendBroadcast.
     */
    internal fun notifyUpdate() {
        val intent = Intent("android.intent.action.CART_BROADCAST")
        intent.putExtra("data", "userRefreshed")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        sendBroadcast(intent)
    }

    private fun setupPages() {
        // Every page is built here even if it is never shown. The pager later only adds and
        // removes these containers.
        for (index in 0 until viewModel.numberOfPages()) {
            val inflater = LayoutInflater.from(this)
            val container = inflater.inflate(
                R.layout.text_book_page_content,
                null,
                false
            ) as ViewGroup

            val ic = container.findViewById<ImageView>(R.id.imageView)
            ic.setImageURI(viewModel.contentURIOfPage(index))
            // The mapping runs in a posted Runnable so that it executes after layout, when the
            // size, position and image matrix of ic reflect the scaled image.
            ic.post(object : Runnable {
                override fun run() {
                    // Map hot-area rects from image coordinates onto the scaled, centred image
                    val imageWidth = ic.drawable.bounds.width()
                    val imageHeight = ic.drawable.bounds.height()
                    val values = FloatArray(10)
                    ic.imageMatrix.getValues(values)
                    // values[0] and values[4] are the matrix's x and y scale factors, so
                    // widthScale and heightScale end up equal to them. For example, a 1000 px wide
                    // drawable at scale 0.5 gives viewScaleWidth 500 and widthScale 0.5.
                    var viewScaleWidth = values[0] * imageWidth
                    var viewScaleHeight = values[4] * imageHeight
                    val widthScale = viewScaleWidth / imageWidth
                    val heightScale = viewScaleHeight / imageHeight
                    // Each hot area becomes a View sized by its scaled rect and is added to the
                    // page container on top of the image.
                    for (rindex in 0 until viewModel.numberOfHotAreasForPage(index)) {
                        val rect = viewModel.frameOfHotAreasForPage(index, rindex)
                        val area = View(this@TextBookPageActivity)
                        val drawable = getDrawable(R.drawable.hotarea_bg)
                        area.background = drawable
                        val lps = RelativeLayout.LayoutParams(
                            (rect.width() * widthScale).toInt(),
                            (rect.height() * heightScale).toInt()
                        )
                        // The image is taken as centred in ic. Continuing the example, in a 600 px
                        // wide view the image starts (600 - 500) / 2 = 50 px in, so a rect with
                        // left 200 gets leftMargin ic.left + 50 + 100.
                        lps.leftMargin = ic.left +
                                ((ic.width - viewScaleWidth) / 2 + rect.left * widthScale).toInt()
                        lps.topMargin = ic.top +
                                ((ic.height - viewScaleHeight) / 2 + rect.top * heightScale).toInt()
                        area.layoutParams = lps
                        // The area index is stored as the tag so that the click listener can pass
                        // it to play.
                        area.tag = rindex
                        area.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Only one area stays selected, because the previous one is
                                // cleared before this one is marked.
                                selectedHotArea?.isSelected = false
                                v.isSelected = true
                                selectedHotArea = v
                                play(
                                    v.tag as Int
                                )
                            }
                        })
                        container.addView(area)
                    }
                }
            })
            contentViews.add(container)
        }
    }

    /**
     * Speaks the given hot area on the pager's current page. When the view model returns a text
     * pair for that area, the pair is shown in the tip.
     */
    internal fun play(rindex: Int) {
        viewModel.speak(findViewById<ViewPager>(R.id.viewPager).currentItem, rindex, this)
        viewModel.contentOfHotAreasForPage(findViewById<ViewPager>(R.id.viewPager).currentItem, rindex)?.let {
            // The tip is built once, centred at the bottom with 10 px margins (raw pixels), and
            // reused for every later tap.
            if (tipView == null) {
                val inflater = LayoutInflater.from(this)
                tipView = inflater.inflate(
                    R.layout.sentence_tip,
                    null,
                    false
                ) as LinearLayout
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.bottomMargin = 10
                layoutParams.leftMargin = 10
                layoutParams.rightMargin = 10
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                tipView!!.layoutParams = layoutParams
            }
            // The tip is attached only while it has no parent, so repeated taps on one page reuse
            // it in place, and onPageSelected detaches it when the page changes.
            if (tipView?.parent == null) {
                val container = contentViews[findViewById<ViewPager>(R.id.viewPager).currentItem]
                container.addView(tipView)
            }
            // These lookups search the whole activity view tree and run after the tip is attached.
            findViewById<TextView>(R.id.textViewEN).text = it.first
            findViewById<TextView>(R.id.textViewCN).text = it.second

        }
    }

    /**
     * Serves the prebuilt containers. The view itself is the key object, so isViewFromObject
     * compares the two directly.
     */
    inner class TextBookPageAdapter(private var context: Context) : PagerAdapter() {
        override fun getCount(): Int {
            return contentViews.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Adds and returns the same prebuilt container each time, without inflating anything.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(contentViews[position])

            return contentViews[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only detaches the container, which stays in contentViews with its hot areas for
            // reuse.
            container.removeView(contentViews[position])
        }
    }
}
