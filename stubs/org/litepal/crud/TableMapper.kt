// Stand-in for LitePal's table mapping: a model class's table is its lower-cased simple name, `id` the key,
// and one column per declared non-static non-transient Int/Long/Boolean/Float/Double/String field.
package org.litepal.crud

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Locale
import org.litepal.tablemanager.Connector

/**
 * Maps a model class to a table by reflection: save and update write its mapped fields as
 * ContentValues, find reads rows back into instances made with the no-argument constructor, and
 * each call first creates the table when it is missing.
 */
internal object TableMapper {

    fun save(model: LitePalSupport) {
        val db = Connector.getDatabase()
        val table = table(model.javaClass, db)
        val values = values(model)
        val idField = columns(model.javaClass).firstOrNull { it.name == "id" }
        val id = (idField?.get(model) as? Number)?.toLong() ?: 0L
        if (id > 0 && db.update(table, values, "id = ?", arrayOf(id.toString())) > 0) return
        if (id > 0) values.put("id", id)
        val newId = db.insertOrThrow(table, null, values)
        if (idField != null) {
            idField.set(model, if (isInt(idField.type)) newId.toInt() else newId)
        }
    }

    fun update(model: LitePalSupport, id: Long): Int {
        val db = Connector.getDatabase()
        return db.update(table(model.javaClass, db), values(model), "id = ?", arrayOf(id.toString()))
    }

    fun <T> find(cls: Class<T>, orderBy: String?, limit: String?): List<T> {
        val db = Connector.getDatabase()
        val list = ArrayList<T>()
        db.query(table(cls, db), null, null, null, null, null, orderBy, limit).use { cursor ->
            while (cursor.moveToNext()) list.add(read(cursor, cls))
        }
        return list
    }

    /** Creates the class's table when it is missing and returns its name. */
    internal fun table(cls: Class<*>, db: SQLiteDatabase): String {
        val name = cls.simpleName.lowercase(Locale.ROOT)
        // Fields of other types, such as java.util.Date, which LitePal maps, get no column here,
        // and CREATE TABLE IF NOT EXISTS never adds columns for fields added later, whereas
        // LitePal alters the table when the version in litepal.xml rises.
        val columns = columns(cls).filter { it.name != "id" }.joinToString("") { ", ${it.name} ${sqlType(it.type)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        return name
    }

    private fun columns(cls: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            c.declaredFields.filterTo(fields) {
                !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) &&
                    !it.isSynthetic && sqlType(it.type) != null
            }
            c = c.superclass
        }
        fields.forEach { it.isAccessible = true }
        return fields
    }

    private fun values(model: Any): ContentValues {
        val values = ContentValues()
        for (f in columns(model.javaClass)) {
            if (f.name == "id") continue
            when (val v = f.get(model)) {
                null -> values.putNull(f.name)
                is Int -> values.put(f.name, v)
                is Long -> values.put(f.name, v)
                is Boolean -> values.put(f.name, if (v) 1 else 0)
                is Float -> values.put(f.name, v)
                is Double -> values.put(f.name, v)
                else -> values.put(f.name, v.toString())
            }
        }
        return values
    }

    private fun <T> read(cursor: Cursor, cls: Class<T>): T {
        val model = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in columns(cls)) {
            val i = cursor.getColumnIndex(f.name)
            if (i < 0 || cursor.isNull(i)) continue
            val type = f.type
            f.set(model, when {
                isInt(type) -> cursor.getInt(i)
                type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> cursor.getLong(i)
                type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> cursor.getFloat(i)
                type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> cursor.getDouble(i)
                else -> cursor.getString(i)
            })
        }
        return model
    }

    private fun isInt(type: Class<*>) = type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType

    private fun sqlType(type: Class<*>): String? = when {
        isInt(type) || type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType ||
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> "INTEGER"
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType ||
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> "REAL"
        type == String::class.java -> "TEXT"
        else -> null
    }
}
