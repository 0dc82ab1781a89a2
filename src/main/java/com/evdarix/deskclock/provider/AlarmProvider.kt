/*
 * Stores alarms in one SQLite table and serves them through a ContentProvider that accepts two URI
 * shapes: the whole collection, and a single row by numeric id. Every query, update and delete
 * first passes through where, which turns an item URI into an id filter placed in front of the
 * caller's own selection. Every cursor is registered on the collection URI. Each write that
 * touches a row calls changed, which notifies that URI and the observer registry, so any change to
 * any row makes every open cursor reload.
 */
package com.evdarix.deskclock.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.evdarix.deskclock.alarms.AlarmObserverRegistry

/** The alarm store: one SQLite table behind [Alarm.CONTENT_URI]. */
class AlarmProvider : ContentProvider() {
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // Only the helper object is built here. The database file is opened on the first
        // readableDatabase or writableDatabase access, and onCreate builds the table the first
        // time the file is made.
        helper = object : SQLiteOpenHelper(context, "alarms.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $TABLE (${Alarm.ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "${Alarm.LABEL} TEXT, ${Alarm.TYPE} INTEGER NOT NULL, ${Alarm.ENABLED} INTEGER NOT NULL, " +
                        "${Alarm.ALL_DAY} INTEGER NOT NULL, ${Alarm.START_TIME} INTEGER NOT NULL, " +
                        "${Alarm.END_TIME} INTEGER NOT NULL, ${Alarm.DAYS_OF_WEEK} INTEGER NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** Narrows the selection to the row of an item uri; its id goes in as a parameter. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> =
            when (MATCHER.match(uri)) {
                ALARMS -> selection to args
                // For an item URI ending in 5, with selection S and args [a], this yields "ID = ?
                // AND (S)" with args ["5", a]. The id goes first because its placeholder comes
                // first, and the parentheses keep an OR inside S from escaping the id filter.
                ALARM_ID -> (if (selection.isNullOrEmpty()) "${Alarm.ID} = ?" else "${Alarm.ID} = ? AND ($selection)") to
                        arrayOf(ContentUris.parseId(uri).toString(), *(args ?: emptyArray()))
                else -> throw IllegalArgumentException("Unknown uri $uri")
            }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        val (sel, args) = where(uri, selection, selectionArgs)
        val c = helper.readableDatabase.query(TABLE, projection, sel, args, null, null, sortOrder)
        // Even an item query watches the collection URI, so the notifyChange in changed reaches it
        // whichever row was written.
        c.setNotificationUri(context!!.contentResolver, Alarm.CONTENT_URI)
        return c
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Only the collection URI accepts inserts, and require throws IllegalArgumentException for
        // an item URI. insertOrThrow throws on failure instead of returning -1, so changed runs
        // only once a row exists.
        require(MATCHER.match(uri) == ALARMS) { "Cannot insert into $uri" }
        val id = helper.writableDatabase.insertOrThrow(TABLE, null, values)
        changed()
        return Alarm.getContentUri(id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        // Listeners are told only when at least one row changed; a selection that matches nothing
        // sends no notification.
        return helper.writableDatabase.update(TABLE, values, sel, args).also { if (it > 0) changed() }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        return helper.writableDatabase.delete(TABLE, sel, args).also { if (it > 0) changed() }
    }

    override fun getType(uri: Uri): String? = when (MATCHER.match(uri)) {
        ALARMS -> "vnd.android.cursor.dir/alarms"
        ALARM_ID -> "vnd.android.cursor.item/alarms"
        else -> null
    }

    /** Tells the loaders and the registry's callbacks (next alarm views) that the alarms changed. */
    private fun changed() {
        context!!.contentResolver.notifyChange(Alarm.CONTENT_URI, null)
        AlarmObserverRegistry.notifyAlarmChanged()
    }

    companion object {
        private const val TABLE = "alarms"
        private const val ALARMS = 1
        private const val ALARM_ID = 2
        /**
         * The # pattern matches only a numeric segment, so a path like alarms/abc matches nothing
         * and where throws.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(Alarm.AUTHORITY, "alarms", ALARMS)
            addURI(Alarm.AUTHORITY, "alarms/#", ALARM_ID)
        }
    }
}
