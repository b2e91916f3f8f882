/*
 * Downloads a textbook unit's zip archive and unpacks it into a directory named after the unit,
 * keeping the activity's UI informed. downloadUnitAt looks up the unit and marks it as downloading
 * through prepareUnitDownload. It then streams the HTTP body into an archive file in filesDir and
 * extracts the archive's files flat into the unit directory. Every UI callback is switched to
 * Dispatchers.Main, while the blocking execute() runs on whatever dispatcher the caller uses.
 */
package com.belrotix.inenglish.ui.textbooks

import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.network.NetworkService

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TextBookUnitsActivity.downloadUnitAt(position: Int) {
    // An unknown position or a null or empty contentUrl returns quietly, before any UI state
    // changes.
    val unitInfo = viewModel.unitInfo(position) ?: return

    val contentUrl = unitInfo.contentUrl
    if (contentUrl == null || contentUrl.isEmpty()) {
        return
    }

    withContext(Dispatchers.Main) {
        prepareUnitDownload(position)
    }

    val dirPath = "${MyApplication.application?.textBooksDir}/${unitInfo.unitId()}"
    val dirFile = File(dirPath)
    if (!dirFile.exists()) {
        dirFile.mkdir()
    }

    // For example, a URL ending in "/unit3.zip" writes the archive to filesDir/unit3.zip.
    val fileName = contentUrl.substringAfterLast("/")
    val destination = File(filesDir, fileName)
    destination.createNewFile()

    val call = NetworkService.bookService.downloadFile(contentUrl)
    val response = call.execute()
    val body = response.body()
    // This throw happens outside the try, so the exception goes to the caller instead of
    // reportDownloadError.
    if (!response.isSuccessful || body == null) {
        throw IOException("HTTP ${response.code()}")
    }

    var input: InputStream? = null
    var output: OutputStream? = null
    var zis: ZipInputStream? = null

    try {
        input = body.byteStream()
        output = FileOutputStream(destination)
        val total = body.contentLength()
        var totalRead = 0L
        val bytes = ByteArray(1024)
        var count = input.read(bytes)
        var oldPercent = 0f
        while (count != -1) {
            output.write(bytes, 0, count)

            totalRead += count.toLong()
            // Gives a fraction from 0 to 1, so 512 of 2048 bytes is 0.25. If contentLength is -1,
            // the fraction is negative and no progress is reported.
            val newPercent = totalRead.toFloat() / total.toFloat()
            if (newPercent > oldPercent) {
                oldPercent = newPercent
                withContext(Dispatchers.Main) {
                    reportProgress(oldPercent)
                }
            }
            count = input.read(bytes)
        }

        // Extract the archive flat into the unit directory, skipping hidden files
        val fis = FileInputStream(destination)
        zis = ZipInputStream(fis)
        var entry = zis.nextEntry
        while (entry != null) {
            if (!entry.isDirectory) {
                // Folder paths are dropped, so same-named files in different folders land on one
                // path and the later entry wins.
                val entryName = entry.name.substringAfterLast("/")
                val file = File("$dirPath/$entryName")
                if (entryName.first().toString() != ".") {
                    file.outputStream().use { zis.buffered().copyTo(it) }
                }
            }

            entry = zis.nextEntry
        }
        zis.closeEntry()
        fis.close()
        destination.delete()

        withContext(Dispatchers.Main) {
            unitDownloaded(unitInfo, dirPath)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            reportDownloadError(e)
        }
    } finally {
        input?.close()
        output?.close()
        zis?.close()
    }
}

/**
 * Runs on Main; it records the URL as a download, flags the unit and redraws the whole list.
 */
private fun TextBookUnitsActivity.prepareUnitDownload(position: Int) {
    val unitInfo = viewModel.unitInfo(position) ?: return
    unitInfo.contentUrl?.let { viewModel.addDownload(it) }
    unitInfo.setDownloading(true)
    binding.unitRecycleView.adapter?.notifyDataSetChanged()
}
