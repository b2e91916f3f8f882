/*
 * Shows the book's words as tags on a SoulPlanetsView, where tapping a tag shows its English and
 * Chinese and speaks the word. The textTingXie button opens a dictation dialog whose start button
 * calls viewModel.dictate. Registered as the view model's DictateListener, the activity updates
 * that dialog's counter, tip and button in dictateDidChanged and dictateDidPause. dictateView is
 * the shared link between the dialog and these callbacks.
 */
package com.belrotix.inenglish.ui.textbooks

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.Utils
import com.belrotix.inenglish.soulplanet.adapter.PlanetAdapter
import com.belrotix.inenglish.soulplanet.utils.SizeUtils
import com.belrotix.inenglish.soulplanet.view.PlanetView
import com.belrotix.inenglish.soulplanet.view.SoulPlanetsView

class TextBookWordsActivity : BaseActivity(), DictateListener {

    val viewModel = TextBookWordsViewModel()

    /**
     * Layout of the most recently opened dictation dialog; null until the first one opens, so
     * listener callbacks before then change nothing. It is not cleared on dismiss.
     */
    private var dictateView: View?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_book_words)

        // The adapter makes one tag per word, so tag positions match word indexes in the view
        // model.
        findViewById<SoulPlanetsView>(R.id.soulPlanetView).setAdapter(SoulPlanetAdapter())
        // Enlarges the whole view 1.3 times on both axes.
        findViewById<SoulPlanetsView>(R.id.soulPlanetView).scaleX = 1.3f
        findViewById<SoulPlanetsView>(R.id.soulPlanetView).scaleY = 1.3f
        findViewById<SoulPlanetsView>(R.id.soulPlanetView).setOnTagClickListener(object : SoulPlanetsView.OnTagClickListener{
            override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                // The tip panel stays visible after the first tap and its text is replaced on each
                // later tap.
                findViewById<LinearLayout>(R.id.tipView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewEN).text = viewModel.wordEnAt(position)
                findViewById<TextView>(R.id.textViewCN).text = viewModel.wordCnAt(position)
                viewModel.speakAt(position)
            }
        })
        findViewById<ImageView>(R.id.closeButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.textTingXie).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val inflater = LayoutInflater.from(this@TextBookWordsActivity);
                // Inflated with no parent; the dialog's size comes from the setLayout call below.
                dictateView = inflater.inflate(R.layout.tingxie_dialog, null);
                val builder = AlertDialog.Builder(this@TextBookWordsActivity);
                builder.setView(dictateView);
                val dialog = builder.create();
                // Not cancelable, so back or an outside tap will not close it; only doneView
                // closes it, after calling finishDictate.
                dialog.setCancelable(false)
                dialog.show();
                // Width wraps the content and height is fixed at 240 dp converted to pixels.
                dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    Utils.dp2px(this@TextBookWordsActivity, 240))

                dictateView?.findViewById<TextView>(R.id.doneView)?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        viewModel.finishDictate()
                        dialog.dismiss()
                    }
                })

                dictateView?.findViewById<TextView>(R.id.countLabel)?.text = "共计：${viewModel.countOfWords()}个单词";


                // Set each time a dialog opens, so callbacks reach the view model from this
                // activity and update the dialog now held in dictateView.
                viewModel.dictateListener = this@TextBookWordsActivity;

                dictateView?.findViewById<TextView>(R.id.startView)?.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        viewModel.dictate()
                    }

                })
            }
        })
    }

    /**
     * isDone false means dictation is running: the tip reads "dictating..." and the start button
     * turns into a red pause button. isDone true restores the ready tip and a start button in the
     * accent color.
     */
    override fun dictateDidChanged(count: Int, isDone: Boolean) {
        dictateView?.findViewById<TextView>(R.id.currentCountLabel)?.text = count.toString()
        if (!isDone) {
            dictateView?.findViewById<TextView>(R.id.tipLabel)?.text = "听写中..."
            dictateView?.findViewById<TextView>(R.id.startView)?.text = "暂停"
            dictateView?.findViewById<TextView>(R.id.startView)?.setTextColor(resources.getColor( R.color.red))
        } else {
            dictateView?.findViewById<TextView>(R.id.tipLabel)?.text = "准备好挑战了吗?"
            dictateView?.findViewById<TextView>(R.id.startView)?.text = "开始"
            dictateView?.findViewById<TextView>(R.id.startView)?.setTextColor(resources.getColor( R.color.colorAccent1))
        }
    }

    /**
     * Only the button goes back to start; the count and tip keep their values.
     */
    override fun dictateDidPause() {
        dictateView?.findViewById<TextView>(R.id.startView)?.text = "开始"
        dictateView?.findViewById<TextView>(R.id.startView)?.setTextColor(resources.getColor( R.color.colorAccent1))
    }

    inner class SoulPlanetAdapter: PlanetAdapter() {
        /**
         * Returns null for every item; each tag gets its word in getView instead.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getCount(): Int {
            return viewModel.countOfWords()
        }

        override fun onThemeColorChanged(view: View?, themeColor: Int) {

        }

        override fun getView(context: Context, position: Int, parent: ViewGroup?): View {
            val itemView = PlanetView(context)

            // 可以绑定相应的数据
            itemView.setSign(viewModel.wordEnAt(position))
            itemView.starColor = 0x29D0C5
            itemView.setHasShadow(false);

            // 单位转换
            val itemWidth: Int = SizeUtils.dp2px(
                context,
                50F
            )
            val itemHeight: Int = SizeUtils.dp2px(
                context,
                85F
            )
            val params = ViewGroup.LayoutParams(itemWidth, itemHeight)

            val top: Int = SizeUtils.dp2px(
                context,
                20F
            )
            itemView.setPadding(0, top, 0, 0)
            // Sets the match value to empty strings on each tag.
            itemView.setMatch("","");
            itemView.layoutParams = params

            return itemView
        }

        override fun getPopularity(position: Int): Int {
            // Popularity cycles from 0 to 9 with the index, e.g. position 23 gives 3.
            return position % 10
        }

    }
}
