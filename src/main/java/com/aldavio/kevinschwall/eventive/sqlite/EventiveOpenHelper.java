/*
 * Creates the three Eventive tables on first open, using the schema strings in SQLQueries.
 */
package com.aldavio.kevinschwall.eventive.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventiveOpenHelper extends SQLiteOpenHelper
{
	public EventiveOpenHelper(Context context)
	{
		super(context, SQLQueries.DATABASE_NAME, null, SQLQueries.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQLQueries.EVENT_CREATE);
		db.execSQL(SQLQueries.GUEST_CREATE);
		db.execSQL(SQLQueries.SUPPLY_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops all three tables and recreates them empty, so stored events,
		// guests and supplies are discarded.
		db.execSQL("DROP TABLE " + SQLQueries.EVENT_TABLE);
		db.execSQL("DROP TABLE " + SQLQueries.GUEST_TABLE);
		db.execSQL("DROP TABLE " + SQLQueries.SUPPLY_TABLE);
		onCreate(db);
	}
}
