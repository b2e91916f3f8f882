/*
 * Builds and sends a multipart request that creates a moment from a cover bitmap, a local video
 * path and a title. The bitmap is JPEG-encoded at quality 80 into a cache file. That file goes out
 * as the cover part, next to the user id, the title, a fixed moment type and the video file.
 */
package com.belrotix.inenglish.ui.moments

import android.graphics.Bitmap
import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AddMomentViewModel : BaseViewModel() {

     var thumbnail: Bitmap? = null
     var videoPath = ""
     var title = ""

    override suspend fun handelRequest(): BaseModel<Any> ? = momentService.createMoments(partsBody()) as? BaseModel<Any>

    private fun partsBody():List<MultipartBody.Part>{
        val stream = ByteArrayOutputStream()
        // With no thumbnail the stream stays empty, so an empty cover file is written.
        thumbnail?.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        // Every call reuses the same file name, so each upload overwrites the previous cover.
        val file: File = File((MyApplication.application?.getCacheDirPath() ?: "") + "temp.jpg")

        // An IOException is dropped here, and the request is still built from whatever the file
        // holds.
        try {

            FileOutputStream(file).use { ops ->

                ops.write(stream.toByteArray())

                ops.flush()
            }
        } catch (e: IOException) {
        }

        // The part after the last dot names the video, so "/x/clip.mp4" gives "mp4"; with no dot,
        // lastIndexOf is -1 and the whole path is used.
        val type = videoPath.substring(videoPath.lastIndexOf(".") + 1)


        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("userId", UserCenter.userId())
            .addFormDataPart("momentTitle", title)
            .addFormDataPart("momentType", "0")

        val requestBody = File(videoPath).asRequestBody("multipart/form-data".toMediaTypeOrNull())
        body.addFormDataPart(
            "cover",
            "cover.jpg",
            file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        )

        body.addFormDataPart(
            "video",
            "video.$type",
            requestBody
        )

        // Only the parts are returned; the form type set on the builder is not carried with them.
        return  body.build().parts
    }
}
