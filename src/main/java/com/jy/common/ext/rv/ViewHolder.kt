package com.jy.common.ext.rv

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The holder that bindData and ItemDelegate hand out: one row view with its child views cached by id. */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val views = SparseArray<View>()

    /** The row's root view, read as `holder.convertView`. */
    @get:JvmName("convertView")
    val convertView: View = view

    /** The row's root view, for callers that write `holder.getConvertView()`. */
    fun getConvertView(): View = convertView

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setText(id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }
}
