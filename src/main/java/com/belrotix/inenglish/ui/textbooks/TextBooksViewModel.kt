/*
 * Loads the textbook list for bookType through BookService and serves it by index. TextBookManager
 * opens the chosen book.
 */
package com.belrotix.inenglish.ui.textbooks

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.TextBooksInfo
import com.belrotix.inenglish.network.BookService
import com.belrotix.inenglish.network.NetworkService

class TextBooksViewModel : BaseViewModel() {
    var bookService: BookService = NetworkService.bookService
    var bookType = "1"
    /**
     * Sends bookType as the request body; a response that is not a BaseModel<Any> gives null.
     */
    override suspend fun handelRequest(): BaseModel<Any>? {
        val params = toRequestBody(mapOf("bookType" to bookType))
        return bookService.fetchTextBooks(params) as? BaseModel<Any>
    }

    fun numberOfBooks():Int {
        // getDataValue() is assumed to hold a list; no data counts as zero books.
        return getDataValue()?.let {
            (it as List<*>).size
        } ?: 0
    }

    /**
     * Returns null when there is no data; an index outside the list throws.
     */
    fun textBookInfo(atIndex:Int): TextBooksInfo? {
        return getDataValue()?.let {
            (it as List<TextBooksInfo>)[atIndex]
        }
    }

    fun openTextBook(index: Int){
        textBookInfo(index)?.let { TextBookManager.open(it) }
    }
}
