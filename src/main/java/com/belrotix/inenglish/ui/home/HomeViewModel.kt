/*
 * Holds a fixed list of textbook types built in init and answers its size and the numeric type or
 * label at an index.
 */
package com.belrotix.inenglish.ui.home

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.model.TextBookType

class HomeViewModel : BaseViewModel() {

    private val bookTypes: ArrayList<TextBookType>

    init {
        bookTypes = ArrayList()
        bookTypes.add(TextBookType(1, "人教版"))
        bookTypes.add(TextBookType(2, "外研社"))
    }

    fun numberOfTypes(): Int {
        return bookTypes.size
    }

    fun labelOfType(index:Int): String {
        return bookTypes[index].typeLabel
    }

    fun type(index: Int): Int {
        return bookTypes[index].type
    }
}
