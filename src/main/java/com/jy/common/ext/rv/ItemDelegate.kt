package com.jy.common.ext.rv

/** One row type of a [multiTypes] list. */
interface ItemDelegate<T> {
    val layoutId: Int

    fun bind(holder: ViewHolder, bean: T, position: Int)

    fun isThisType(item: T, position: Int): Boolean
}
