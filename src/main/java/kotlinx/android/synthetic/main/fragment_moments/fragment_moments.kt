/*
 * Fragment getters for the moments layout. Each read calls requireView, so it throws before
 * onCreateView has returned a view or after the view is destroyed, and otherwise finds the child
 * by id anew.
 */
package kotlinx.android.synthetic.main.fragment_moments

import androidx.fragment.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrotix.inenglish.R

// Accessors that Kotlin's Android Extensions plugin generates from layout/fragment_moments.xml.
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefreshLayout)
val Fragment.addMoment: TextView get() = requireView().findViewById(R.id.addMoment)
val Fragment.titleLabel: TextView get() = requireView().findViewById(R.id.titleLabel)
val Fragment.back_item: ImageView get() = requireView().findViewById(R.id.back_item)
