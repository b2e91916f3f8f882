/*
 * Exposes the book that TextBookManager holds at construction to the units list, with blank or
 * zero defaults when there is none. It tracks the content URLs of units being downloaded, and it
 * passes a chosen unit to TextBookManager.open.
 */
package com.belrotix.inenglish.ui.textbooks

import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.model.TextBookUnitInfo
import com.belrotix.inenglish.model.TextBooksInfo

class TextBookUnitsViewModel {
    private val bookInfo: TextBooksInfo? = TextBookManager.textBook;

    val bookName by lazy { bookInfo?.name ?: "" }
    val bookCover by lazy { bookInfo?.bookCover ?: "" }
    val bookType by lazy { bookInfo?.bookTypeDes ?: "" }
    val numberOfUnits by lazy { bookInfo?.units?.size ?: 0 }

    /**
     * Null when there is no book or no unit list; otherwise index must be in range.
     */
    fun unitInfo(index: Int): TextBookUnitInfo? = bookInfo?.units?.get(index)

    /**
     * Content URLs of the units being downloaded.
     */
    private val downloads = mutableSetOf<String>()

    fun addDownload(contentUrl: String) {
        // A set, so adding a URL that is already present changes nothing.
        downloads.add(contentUrl)
    }

    fun removeDownload(contentUrl: String) {
        downloads.remove(contentUrl)
    }

    fun hasDownload() = downloads.isNotEmpty()

    fun openUnit(index: Int) {
        unitInfo(index)?.let { TextBookManager.open(it) }
    }
}
