/*
 * A callback interface with a pause notice and a change report that carries a count and a done
 * flag.
 */
package com.belrotix.inenglish.ui.textbooks

interface DictateListener {
    fun dictateDidPause()

    fun dictateDidChanged(count: Int, isDone: Boolean)
}
