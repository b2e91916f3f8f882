// Stand-in for the MediaSelector library (com.cmcy.medialib), which no registry serves.
package com.cmcy.medialib.utils

import android.app.Activity
import android.app.AlertDialog
import android.os.Environment
import android.widget.Toast
import java.io.File

/**
 * Lists the device's pictures (media type 1) or videos (media type 2) from its shared storage,
 * newest first, and hands the path of the one picked to the listener.
 */
class MediaSelector private constructor() {

    private var mediaType = TYPE_PICTURE
    private var listener: MediaSelectorListener? = null

    fun showCamera(show: Boolean) = this

    fun setSelectMode(mode: Int) = this

    fun setMediaType(type: Int) = apply { mediaType = type }

    fun setListener(listener: MediaSelectorListener) = apply { this.listener = listener }

    fun jump(activity: Activity) {
        val files = mediaFiles()
        if (files.isEmpty()) {
            Toast.makeText(activity, if (mediaType == TYPE_VIDEO) "没有视频" else "没有图片", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(if (mediaType == TYPE_VIDEO) "选择视频" else "选择图片")
            .setItems(files.map { it.name }.toTypedArray()) { _, which ->
                listener?.onMediaResult(mutableListOf(files[which].absolutePath))
            }
            .show()
    }

    private fun mediaFiles(): List<File> {
        val video = mediaType == TYPE_VIDEO
        val dirs = if (video) listOf(Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM)
        else listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)
        val extensions = if (video) VIDEO_EXTENSIONS else PICTURE_EXTENSIONS
        return dirs.flatMap { Environment.getExternalStoragePublicDirectory(it).listFiles()?.toList() ?: emptyList() }
            .filter { it.isFile && it.extension.lowercase() in extensions }
            .sortedByDescending { it.lastModified() }
    }

    interface MediaSelectorListener {
        fun onMediaResult(path: MutableList<String>?)
    }

    companion object {
        const val TYPE_PICTURE = 1
        const val TYPE_VIDEO = 2
        private val PICTURE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif")
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")

        fun get() = MediaSelector()
    }
}
