/*
 * Holds the schema and table names for the Eventive database and wraps each read and write on it.
 * Each method opens its own EventiveOpenHelper from the stored context and runs one query, insert,
 * update or delete. It then closes the database and helper, so no connection is kept between
 * calls. Guests and supplies link to an event only through their eventId column, and getters
 * return cursors already moved to the first row.
 */
package com.aldavio.kevinschwall.eventive.sqlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Although it extends Activity, it is used as a plain helper built with a Context, as the receiver
 * does.
 */
public class SQLQueries extends Activity
{
	/**
	 * Context for every EventiveOpenHelper created here; only the constructor sets it.
	 */
	Context context;
	public static final String EVENT_TABLE = "EVENT_TABLE";
	public static final String GUEST_TABLE = "GUEST_TABLE";
	public static final String SUPPLY_TABLE = "SUPPLY_TABLE";
	public static final String DATABASE_NAME = "EventiveData.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * UNIQUE(eventName) rejects a second event with exactly the same name; location holds the
	 * colon-separated address fields that the receiver's info command splits.
	 */
	public static final String EVENT_CREATE = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (eventName TEXT, date TEXT, time TEXT, " +
			"location TEXT, _id INTEGER PRIMARY KEY AUTOINCREMENT, UNIQUE(eventName));";
	/**
	 * eventId ties a guest to an event row's _id; there is no foreign key, so removeEvent deletes
	 * the dependent rows itself.
	 */
	public static final String GUEST_CREATE = "CREATE TABLE IF NOT EXISTS " + GUEST_TABLE + " (guestName TEXT, phone TEXT, eventId " +
			"INTEGER NOT NULL, _id INTEGER PRIMARY KEY AUTOINCREMENT);";
	/**
	 * supplier holds the claiming guest's name, and an empty string means unclaimed in the
	 * receiver's commands.
	 */
	public static final String SUPPLY_CREATE = "CREATE TABLE IF NOT EXISTS " + SUPPLY_TABLE + " (supplyName TEXT, quantity INTEGER, " +
			"supplier TEXT, eventId INTEGER NOT NULL, _id INTEGER PRIMARY KEY AUTOINCREMENT);";

	public SQLQueries(Context c)
	{
		context = c;
	}

	public Cursor getEvents()
	{
		SQLiteOpenHelper eventiveOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = eventiveOpenHelper.getWritableDatabase();
		Cursor c = myData.query(EVENT_TABLE, new String[]{"eventName", "_id"}, null, null, null, null, null, null);

		// moveToFirst lets callers read the first row at once; on an empty result getCount is 0
		// and the cursor sits after the last row.
		c.moveToFirst();
		myData.close();
		eventiveOpenHelper.close();
		return c;
	}

	public Cursor getSpecificEvent(int eventId)
	{
		SQLiteOpenHelper eventiveOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = eventiveOpenHelper.getReadableDatabase();
		Cursor c = myData.query(EVENT_TABLE, new String[]{
						"eventName", "date", "time", "location", "_id"}, "_id=?", new String[]{Integer.toString(eventId)}, null, null,
				null, null);

		c.moveToFirst();
		myData.close();
		eventiveOpenHelper.close();
		return c;
	}

	public Cursor getGuests(int eventId)
	{
		SQLiteOpenHelper guestOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = guestOpenHelper.getReadableDatabase();
		Cursor c = myData.query(GUEST_TABLE, new String[]{"guestName", "phone", "_id"}, "eventId=?", new String[]{Integer
				.toString(eventId)}, null, null, null, null);

		c.moveToFirst();
		myData.close();
		guestOpenHelper.close();
		return c;
	}

	public Cursor getSpecificGuest(int guestEventId, int guestId)
	{
		SQLiteOpenHelper guestOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = guestOpenHelper.getReadableDatabase();
		Cursor c = myData.query(GUEST_TABLE, new String[]{"guestName", "phone", "_id"}, "eventId=? AND _id=?", new String[]{
						Integer.toString(guestEventId), Integer.toString(guestId)}, null, null, null, null);

		c.moveToFirst();
		myData.close();
		guestOpenHelper.close();
		return c;
	}

	public Cursor getSupplies(int eventId)
	{
		SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = supplyOpenHelper.getReadableDatabase();
		Cursor c = myData.query(SUPPLY_TABLE, new String[]{"supplyName", "quantity", "supplier", "_id"}, "eventId=?", new String[]{
				Integer.toString(eventId)}, null, null, null, null);

		c.moveToFirst();
		myData.close();
		supplyOpenHelper.close();
		return c;
	}

	public Cursor getSpecificSupply(int supplyEventId, String supplyName)
	{
		SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = supplyOpenHelper.getReadableDatabase();
		// supplyName is compared exactly here, case included, unlike the receiver's LOWER lookups.
		Cursor c = myData.query(SUPPLY_TABLE, new String[]{
						"supplyName", "quantity", "supplier", "_id"}, "eventId=? AND supplyName=?", new String[]{Integer.toString(
						supplyEventId), supplyName}
				, null, null, null, null);

		c.moveToFirst();
		myData.close();
		supplyOpenHelper.close();
		return c;
	}

	public void addOrUpdateEvent(int oldEventId, String eventName, int eventMonth, int eventDay, int eventYear, int eventHour,
								 int eventMinute, String eventLocation, boolean newEvent)
	{
		SQLiteOpenHelper eventiveOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = eventiveOpenHelper.getWritableDatabase();
		ContentValues eventValues = new ContentValues();
		eventValues.put("eventName", eventName);
		// The month gets 1 added and two-digit padding; month 0, day 5 gives "01-05-" followed by
		// the unpadded year.
		eventValues.put("date", String.format("%02d", eventMonth + 1) + "-" + String.format("%02d", eventDay) + "-" + eventYear);
		// Hour 9 and minute 5 are stored as "09:05".
		eventValues.put("time", String.format("%02d", eventHour) + ":" + String.format("%02d", eventMinute));
		eventValues.put("location", eventLocation);
		// A new event is inserted and oldEventId is ignored; a name that already exists breaks the
		// UNIQUE rule, and SQLiteDatabase.insert then adds no row.
		if(newEvent)
		{
			myData.insert(EVENT_TABLE, null, eventValues);
		}
		else
		{
			// An edit replaces all four columns of the row whose _id equals oldEventId.
			myData.update(EVENT_TABLE, eventValues, "_id=?", new String[]{Integer.toString(oldEventId)});
		}
		myData.close();
		eventiveOpenHelper.close();
	}

	public void removeEvent(int eventId)
	{
		SQLiteOpenHelper eventiveOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = eventiveOpenHelper.getWritableDatabase();
		// Deletes the event and then every guest and supply carrying its eventId, since nothing
		// else removes them.
		myData.delete(EVENT_TABLE, "_id=?", new String[]{Integer.toString(eventId)});
		myData.delete(GUEST_TABLE, "eventId=?", new String[]{Integer.toString(eventId)});
		myData.delete(SUPPLY_TABLE, "eventId=?", new String[]{Integer.toString(eventId)});
		myData.close();
		eventiveOpenHelper.close();
	}

	public void addOrUpdateGuest(int oldGuestEventId, String guestName, String guestPhone, boolean newGuest, int oldGuestId)
	{
		SQLiteOpenHelper guestOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = guestOpenHelper.getWritableDatabase();
		ContentValues guestValues = new ContentValues();
		// eventId is written on both insert and update, so an update can also move a guest to
		// another event.
		guestValues.put("eventId", oldGuestEventId);
		guestValues.put("guestName", guestName);
		guestValues.put("phone", guestPhone);
		if(newGuest)
		{
			myData.insert(GUEST_TABLE, null, guestValues);
		}
		else
		{
			// oldGuestId picks the row to update and is unused when newGuest is true.
			myData.update(GUEST_TABLE, guestValues, "_id=?", new String[]{Integer.toString(oldGuestId)});
		}
		myData.close();
		guestOpenHelper.close();
	}

	public void removeGuest(int id)
	{
		SQLiteOpenHelper guestOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = guestOpenHelper.getWritableDatabase();
		myData.delete(GUEST_TABLE, "_id=?", new String[]{Integer.toString(id)});
		myData.close();
		guestOpenHelper.close();
	}

	public void addOrUpdateSupply(int oldSupplyEventId, String supplyName, String supplier, int quantity, boolean newSupply,
								  int oldSupplyId)
	{
		SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = supplyOpenHelper.getWritableDatabase();
		ContentValues supplyValues = new ContentValues();
		supplyValues.put("eventId", oldSupplyEventId);
		supplyValues.put("supplyName", supplyName);
		// Passing "" as the supplier marks the item unclaimed; the receiver's dropping command
		// does this.
		supplyValues.put("supplier", supplier);
		supplyValues.put("quantity", quantity);
		if(newSupply)
		{
			myData.insert(SUPPLY_TABLE, null, supplyValues);
		}
		else
		{
			// An update rewrites every column of the row with _id oldSupplyId, so callers must
			// pass the current values of the fields they keep, as the receiver does for name and
			// quantity.
			myData.update(SUPPLY_TABLE, supplyValues, "_id=?", new String[]{
					Integer.toString(oldSupplyId)});
		}
		myData.close();
		supplyOpenHelper.close();
	}

	public void removeSupply(int id)
	{
		SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
		SQLiteDatabase myData = supplyOpenHelper.getWritableDatabase();
		// Removes one supply row by _id and leaves its event and guests untouched.
		myData.delete(SUPPLY_TABLE, "_id=?", new String[]{Integer.toString(id)});
		myData.close();
		supplyOpenHelper.close();
	}
}
