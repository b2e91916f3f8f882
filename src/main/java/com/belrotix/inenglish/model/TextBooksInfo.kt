/*
 * Describes one textbook by cover, id, type, name, dates and its units, each held in a read-only
 * property.
 */
package com.belrotix.inenglish.model

/**
 *  description : 课本资料信息
 */
class TextBooksInfo {

    val bookCover = ""
    val bookId = ""
    val bookType = ""
    val bookTypeDes = ""
    val createDate = ""
    val descriptor = ""
    val name = ""
    val units : MutableList<TextBookUnitInfo> = ArrayList<TextBookUnitInfo>()
    val updateDate = ""

}
