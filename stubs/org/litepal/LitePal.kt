// Stand-in for LitePal's LitePal entry point: opens the database and runs the queries the app makes, over android.database.sqlite.
package org.litepal

import android.content.Context
import org.litepal.crud.LitePalSupport
import org.litepal.tablemanager.Connector

object LitePal {

    /** Opens "litepal.db" on the context's application; later calls for the same application keep it. */
    @JvmStatic
    fun initialize(context: Context) {
        Connector.init(context)
    }

    /** Starts a query whose rows come back in this ORDER BY order, e.g. "id desc". */
    @JvmStatic
    fun order(column: String): FluentQuery = FluentQuery(column)

    /** Saves every model in one transaction: models already stored are updated, new ones inserted. */
    @JvmStatic
    fun <T : LitePalSupport> saveAll(collection: Collection<T>): Boolean {
        val db = Connector.getDatabase()
        db.beginTransaction()
        try {
            for (model in collection) {
                if (!model.save()) return false
            }
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }
}
