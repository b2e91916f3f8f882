/*
 * A callback interface that reports a click by the item's position.
 */
package com.belrotix.inenglish.ui.textbooks

interface OnRecyclerItemClickListener {

    abstract fun onItemClick(position: Int)
}
