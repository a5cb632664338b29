// Stand-in for LitePal's LitePalSupport: the base of stored models, saved to and updated in their class's table.
package org.litepal.crud

open class LitePalSupport {

    /** Inserts this model and sets its id, or updates its row when its id is already stored; false on failure. */
    fun save(): Boolean = try {
        TableMapper.save(this)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /** Writes this model's columns into the row with this id and returns the number of rows changed. */
    fun update(id: Long): Int = TableMapper.update(this, id)
}
