/*
 * Finds the units screen's views by id once, when the binding is built, so each property is a
 * plain field afterwards. inflate builds the root with no parent, so its layout params are not
 * resolved against a container.
 */
package com.belrotix.inenglish.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrotix.inenglish.R

/**
 * The binding that view binding generates from layout/activity_text_book_units.xml.
 */
class ActivityTextBookUnitsBinding private constructor(val root: View) {
    val backItem: ImageView = root.findViewById(R.id.back_item)
    val bookCover: ImageView = root.findViewById(R.id.bookCover)
    val bookName: TextView = root.findViewById(R.id.bookName)
    val bookType: TextView = root.findViewById(R.id.bookType)
    val unitRecycleView: RecyclerView = root.findViewById(R.id.unitRecycleView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTextBookUnitsBinding(inflater.inflate(R.layout.activity_text_book_units, null, false))
    }
}
