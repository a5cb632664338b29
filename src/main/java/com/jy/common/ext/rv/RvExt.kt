package com.jy.common.ext.rv

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A vertical list, or a vertical grid of [spanCount] columns. */
fun RecyclerView.vertical(spanCount: Int = 1): RecyclerView {
    layoutManager = if (spanCount > 1) GridLayoutManager(context, spanCount) else LinearLayoutManager(context)
    return this
}

/**
 * Shows [data] with one row layout. The adapter keeps the list itself, so callers change it in place
 * and call notifyDataSetChanged.
 */
fun <T> RecyclerView.bindData(data: List<T>, layoutId: Int, bind: (holder: ViewHolder, item: T, position: Int) -> Unit): RecyclerView {
    adapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = bind(holder, data[position], position)
    }
    return this
}

/** `bindData(rv, data, layoutId) { holder, item, position -> }` */
@JvmName("bindDataTo")
fun <T> bindData(rv: RecyclerView, data: List<T>, layoutId: Int, bind: (holder: ViewHolder, item: T, position: Int) -> Unit) =
    rv.bindData(data, layoutId, bind)

/** Shows [data] with a row type per item: the first delegate whose isThisType answers true. */
fun <T> RecyclerView.multiTypes(data: List<T>, delegates: List<ItemDelegate<T>>): RecyclerView {
    adapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemViewType(position: Int) =
            delegates.indexOfFirst { it.isThisType(data[position], position) }.coerceAtLeast(0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(delegates[viewType].layoutId, parent, false))

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            delegates[holder.itemViewType].bind(holder, data[position], position)
    }
    return this
}
