// Stand-in for LitePal's Connector: holds the SQLiteOpenHelper of "litepal.db" and hands out its database.
package org.litepal.tablemanager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.TableMapper

object Connector {
    private var owner: Context? = null
    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    internal fun init(context: Context) {
        val app = context.applicationContext ?: context
        if (owner === app) return
        owner = app
        // The classes mapped in assets/litepal.xml get their tables when the database is made; any
        // other model class gets its table on first use.
        helper = object : SQLiteOpenHelper(app, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                val xml = app.assets.open("litepal.xml").bufferedReader().use { it.readText() }
                Regex("<mapping class=\"([^\"]+)\"").findAll(xml).forEach { TableMapper.table(Class.forName(it.groupValues[1]), db) }
            }
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    @Synchronized
    fun getDatabase(): SQLiteDatabase =
        (helper ?: throw IllegalStateException("LitePal.initialize(context) has not been called")).writableDatabase
}
