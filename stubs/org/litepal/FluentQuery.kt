// Stand-in for LitePal's FluentQuery: an ordered, optionally limited select of one model class.
package org.litepal

import org.litepal.crud.TableMapper

class FluentQuery internal constructor(private val orderBy: String) {
    private var limit: String? = null

    fun limit(value: Int): FluentQuery {
        limit = value.toString()
        return this
    }

    fun <T> find(modelClass: Class<T>): List<T> = TableMapper.find(modelClass, orderBy, limit)
}
