/*
 * Lists a book's units from TextBookUnitsViewModel and drives downloads from row taps. A ready
 * unit opens in TextBookPageActivity. Tapping any other unit, when the view model reports no
 * download under way, records the row and runs downloadUnitAt on an IO coroutine. Progress,
 * completion and errors come back through reportProgress, unitDownloaded and reportDownloadError,
 * which redraw the list; endDownload clears the unit's downloading flag, its view-model entry and
 * the row marker.
 */
package com.belrotix.inenglish.ui.textbooks

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.databinding.ActivityTextBookUnitsBinding
import com.belrotix.inenglish.model.TextBookUnitInfo
import com.belrotix.inenglish.ui.view.ProgressBarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A book's units: a unit on the device opens, one that is not is downloaded and unzipped first.
 */
class TextBookUnitsActivity : BaseActivity() {

    /**
     * Created directly rather than through a ViewModelProvider, so it is rebuilt when the activity
     * is recreated.
     */
    val viewModel = TextBookUnitsViewModel()
    lateinit var binding: ActivityTextBookUnitsBinding

    /**
     * The unit being downloaded and its progress, from 0 to 1; one download runs at a time.
     */
    private var downloadPosition = -1
    private var downloadProgress = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextBookUnitsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backItem.setOnClickListener { finish() }
        binding.bookName.text = viewModel.bookName
        binding.bookType.text = viewModel.bookType
        GlideApp.with(this).load(viewModel.bookCover).into(binding.bookCover)
        binding.unitRecycleView.layoutManager = LinearLayoutManager(this)
        binding.unitRecycleView.adapter = UnitsAdapter()
    }

    private fun onUnitClick(position: Int) {
        val unitInfo = viewModel.unitInfo(position) ?: return
        if (unitInfo.isValide()) {
            viewModel.openUnit(position)
            startActivity(Intent(this, TextBookPageActivity::class.java))
        } else if (!viewModel.hasDownload()) {
            downloadPosition = position
            downloadProgress = 0f
            // This scope is not tied to the activity, so the download keeps running after the
            // activity finishes.
            CoroutineScope(Dispatchers.IO).launch {
                // A failed request throws before downloadUnitAt reaches its own error report.
                try {
                    downloadUnitAt(position)
                } catch (e: Exception) {
                    // Switches to the main thread because reportDownloadError touches the list
                    // adapter.
                    withContext(Dispatchers.Main) { reportDownloadError(e) }
                }
            }
        }
    }

    internal fun reportProgress(progress: Float) {
        downloadProgress = progress
        // Only the downloading row rebinds, and it picks up downloadProgress in onBindViewHolder.
        binding.unitRecycleView.adapter?.notifyItemChanged(downloadPosition)
    }

    internal fun unitDownloaded(unitInfo: TextBookUnitInfo, dirPath: String) {
        // The unzipped folder is handed to the unit before endDownload refreshes the list.
        unitInfo.loadAt(dirPath)
        endDownload(unitInfo)
    }

    internal fun reportDownloadError(e: Exception) {
        // If the position no longer maps to a unit, endDownload is skipped and downloadPosition
        // stays set, but the toast still shows.
        viewModel.unitInfo(downloadPosition)?.let { endDownload(it) }
        ToastUtils.showShort("下载失败，请重试～")
    }

    private fun endDownload(unitInfo: TextBookUnitInfo) {
        unitInfo.setDownloading(false)
        // Drops the unit's entry, keyed by contentUrl, from the view model's downloads.
        viewModel.removeDownload(unitInfo.contentUrl)
        downloadPosition = -1
        // The whole list redraws, since the finished row's state label and progress bar both
        // change.
        binding.unitRecycleView.adapter?.notifyDataSetChanged()
    }

    inner class UnitsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.unit_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val unitInfo = viewModel.unitInfo(position) ?: return
            val progressBar = holder.itemView.findViewById<ProgressBarView>(R.id.progressBarView)
            val stateLabel = holder.itemView.findViewById<TextView>(R.id.unitState)
            holder.itemView.findViewById<TextView>(R.id.unitName).text = unitInfo.name
            progressBar.visibility = if (unitInfo.isDownloading()) View.VISIBLE else View.GONE
            // Progress from 0 to 1 is scaled to percent, so 0.35 shows 35. Every other row shows
            // 0.
            progressBar.setCurrentProgress(if (position == downloadPosition) downloadProgress * 100 else 0f)
            // Downloading is checked before validity, so a row being fetched always shows the
            // downloading label.
            stateLabel.text = when {
                unitInfo.isDownloading() -> "下载中"
                unitInfo.isValide() -> "学习"
                else -> "下载"
            }
            // The listener captures the bound position; rows rebind on each notify, so the
            // position stays current.
            holder.itemView.setOnClickListener { onUnitClick(position) }
        }

        override fun getItemCount(): Int = viewModel.numberOfUnits
    }
}
