/*
 * Handles incoming SMS text commands so event guests can query and update events by text. Each
 * message body is matched against fixed prefixes, ignoring case. Every command except help first
 * looks up the named event or supply, limited to events whose guest list holds the sender's phone.
 * It then reads from the database opened through EventiveOpenHelper and replies by SMS to the
 * sender's full address. Claims and drops write back through SQLQueries.addOrUpdateSupply, and a
 * sender who is not a guest, or who names an unknown event or item, gets no reply.
 */
package com.aldavio.kevinschwall.eventive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.aldavio.kevinschwall.eventive.event.Event;
import com.aldavio.kevinschwall.eventive.sqlite.EventiveOpenHelper;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

import java.util.ArrayList;

public class MyBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Reply text for the help command; it is passed through Event.breakMessage, and each resulting
	 * part goes out as its own SMS.
	 */
	static final String help = "Eventive Commands:\nguests *event* - guestlist\nsupplies *event* - list of supplies\n" +
			"info *event* - date, time and location\nbringing *item* - claim item\ndropping *item* - drop item";
	// Only events, and supplies of events, that the sender is a guest of
	static final String eventQuery = "SELECT * FROM " + SQLQueries.EVENT_TABLE + " WHERE LOWER(eventName)=? AND _id IN (SELECT eventId FROM " +
			SQLQueries.GUEST_TABLE + " WHERE phone=?)";
	/**
	 * Applies the same guest restriction as eventQuery to supply rows; if the sender's events
	 * share a supply name, the handlers read only the first row returned.
	 */
	static final String supplyQuery = "SELECT * FROM " + SQLQueries.SUPPLY_TABLE + " WHERE LOWER(supplyName)=? AND eventId IN (SELECT " +
			"eventId FROM " + SQLQueries.GUEST_TABLE + " WHERE phone=?)";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// getExtras can return null, and then the broadcast is ignored.
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			// The received-SMS broadcast carries raw PDUs under "pdus"; each one is parsed and
			// handled as a separate message.
			Object [] pdus = (Object[]) bundle.get("pdus");
			for(int j = 0; j < pdus.length; j++)
			{
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[j]);
				String str = sms.getMessageBody();
				String phone = sms.getOriginatingAddress();
				phone = phone.substring(Math.max(0, phone.length() - 10)); // keep the last 10 digits, dropping any country code prefix

				// Help
				if(str.equalsIgnoreCase("Eventive help"))
				{
					// Only a body equal to "Eventive help", ignoring case, reaches here, and no
					// guest check applies.
					SmsManager smsManager = SmsManager.getDefault();
					ArrayList<String> msg = new ArrayList<>();
					Event.breakMessage(help, msg);
					for(String message : msg)
					{
						smsManager.sendTextMessage(sms.getOriginatingAddress(), null, message, null, null);
					}
				}

				// Guestlist
				if(str.toLowerCase().startsWith("guests "))
				{
					SQLiteOpenHelper guestOpenHelper = new EventiveOpenHelper(context);
					SQLiteDatabase myData = guestOpenHelper.getReadableDatabase();

					// Offset 7 is the length of "guests ". The rest is lowercased to match
					// LOWER(eventName), and phone is the trimmed 10-character form, so stored
					// guest phones must use that form to match.
					Cursor event = myData.rawQuery(eventQuery, new String[]{str.substring(7).toLowerCase(), phone});
					event.moveToFirst();

					// A count of zero means the sender is not a guest or the name matched nothing,
					// so no reply is sent.
					if(event.getCount() > 0)
					{
						int eventId = event.getInt(event.getColumnIndex("_id"));
						Cursor c = myData.query(SQLQueries.GUEST_TABLE, new String[]{
								"guestName"}, "eventId=?", new String[]{Integer.toString(eventId)}, null, null, null, null);
						c.moveToFirst();

						myData.close();
						guestOpenHelper.close();

						// Builds the event name plus " Guests:", then one guest per line; isLast
						// keeps a newline off the end, so guests A and B give "Party
						// Guests:\nA\nB".
						String guestlist = event.getString(event.getColumnIndex("eventName")) + " Guests:\n";
						while(!c.isAfterLast())
						{
							guestlist += c.getString(c.getColumnIndex("guestName"));
							if(!c.isLast())
							{
								guestlist += "\n";
							}
							c.moveToNext();
						}

						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<String> msg = new ArrayList<>();
						Event.breakMessage(guestlist, msg);
						for(String message : msg)
						{
							smsManager.sendTextMessage(sms.getOriginatingAddress(), null, message, null, null);
						}
						c.close();
					}
					guestOpenHelper.close();
					myData.close();
					event.close();
				}

				// Supplylist
				if(str.toLowerCase().startsWith("supplies "))
				{
					SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
					SQLiteDatabase myData = supplyOpenHelper.getReadableDatabase();

					// Offset 9 is the length of "supplies ".
					Cursor event = myData.rawQuery(eventQuery, new String[]{str.substring(9).toLowerCase(), phone});
					event.moveToFirst();

					if(event.getCount() > 0)
					{
						int eventId = event.getInt(event.getColumnIndex("_id"));
						Cursor c = myData.query(SQLQueries.SUPPLY_TABLE, new String[]{
								"supplyName", "supplier", "quantity"}, "eventId=?", new String[]{Integer.toString(eventId)}, null, null,
								null, null);
						c.moveToFirst();

						myData.close();
						supplyOpenHelper.close();

						// Each line is the quantity, "x " and the name, plus " by " and the
						// supplier when one is set; quantity 3 of Chips with no supplier gives "3x
						// Chips".
						String supplylist = event.getString(event.getColumnIndex("eventName")) + " Supplies:\n";
						while(!c.isAfterLast())
						{
							supplylist += c.getString(c.getColumnIndex("quantity")) + "x " + c.getString(c.getColumnIndex("supplyName"));
							// An empty supplier marks an unclaimed item, and the bringing and
							// dropping branches below rely on the same empty-string rule.
							if(!c.getString(c.getColumnIndex("supplier")).equals(""))
							{
								supplylist += " by " + c.getString(c.getColumnIndex("supplier"));
							}
							if(!c.isLast())
							{
								supplylist += "\n";
							}
							c.moveToNext();
						}

						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<String> msg = new ArrayList<>();
						Event.breakMessage(supplylist, msg);
						for(String message : msg)
						{
							smsManager.sendTextMessage(sms.getOriginatingAddress(), null, message, null, null);
						}
						c.close();
					}
					supplyOpenHelper.close();
					myData.close();
					event.close();
				}

				// Event details
				if(str.toLowerCase().startsWith("info "))
				{
					SQLiteOpenHelper eventiveOpenHelper = new EventiveOpenHelper(context);
					SQLiteDatabase myData = eventiveOpenHelper.getReadableDatabase();

					// Offset 5 is the length of "info ".
					Cursor event = myData.rawQuery(eventQuery, new String[]{str.substring(5).toLowerCase(), phone});
					event.moveToFirst();

					if(event.getCount() > 0)
					{
						String location = event.getString(event.getColumnIndex("location"));
						String[] loc = new String[4];
						if(location != null)
						{
							// Location is stored as colon-separated fields; limit -1 keeps
							// trailing empty fields, so "a:b:c:" still yields four entries.
							loc = location.split(":", -1);
						}
						else
						{
							// A missing location prints as four empty fields, giving "Address: ,
							// , ".
							for(int i = 0; i < 4; i++)
							{
								loc[i] = "";
							}
						}
						// Prints the fields as "f0, f1 f2, f3", so a location "w:x:y:z" gives
						// "Address: w, x y, z".
						String info = event.getString(event.getColumnIndex("eventName")) + " Info:\n" + "Date: " +
								event.getString(event.getColumnIndex("date")) + "\n" + "Time: " + event.getString(event.getColumnIndex(
								"time")) + "\n" + "Address: " + loc[0] + ", " + loc[1] + " " + loc[2] + ", " + loc[3];

						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<String> msg = new ArrayList<>();
						Event.breakMessage(info, msg);
						for(String message : msg)
						{
							smsManager.sendTextMessage(sms.getOriginatingAddress(), null, message, null, null);
						}
					}
					eventiveOpenHelper.close();
					myData.close();
					event.close();
				}

				// Bring supply
				if(str.toLowerCase().startsWith("bringing "))
				{
					SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
					SQLiteDatabase myData = supplyOpenHelper.getReadableDatabase();

					// Offset 9 is the length of "bringing "; the item name is matched ignoring
					// case, within the sender's events.
					Cursor supply = myData.rawQuery(supplyQuery, new String[]{str.substring(9).toLowerCase(), phone});
					supply.moveToFirst();

					if(supply.getCount() > 0)
					{
						// Only an unclaimed item, one with an empty supplier, can be claimed;
						// otherwise the sender is told it is taken.
						if(supply.getString(supply.getColumnIndex("supplier")).equals(""))
						{
							// Finds the sender's guest row by phone across all events; the first
							// row's guestName becomes the supplier.
							Cursor c = myData.query(SQLQueries.GUEST_TABLE, new String[]{
									"guestName", "phone", "_id"}, "phone=?", new String[]{phone}, null, null, null, null);
							c.moveToFirst();

							if(c.getCount() > 0)
							{
								SQLQueries db = new SQLQueries(context);
								// Rewrites the existing supply row by its _id with newSupply
								// false; it keeps the event, name and quantity and changes only
								// the supplier.
								db.addOrUpdateSupply(supply.getInt(supply.getColumnIndex("eventId")), supply.getString(
										supply.getColumnIndex("supplyName")), c.getString(c.getColumnIndex("guestName")), supply.getInt(
										supply.getColumnIndex("quantity")), false, supply.getInt(supply.getColumnIndex("_id")));

								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(sms.getOriginatingAddress(), null, "Eventive: You have claimed " + supply
										.getString(supply.getColumnIndex("supplyName")) + ".  Thank you.", null, null);
							}
							c.close();
						}
						else
						{
							SmsManager smsManager = SmsManager.getDefault();
							smsManager.sendTextMessage(sms.getOriginatingAddress(), null, "Eventive: " + supply.getString(supply
									.getColumnIndex("supplyName")) + " has already been claimed.  Thank you for the offer.", null, null);
						}
					}
					supplyOpenHelper.close();
					myData.close();
					supply.close();
				}

				// Drop supply
				if(str.toLowerCase().startsWith("dropping "))
				{
					SQLiteOpenHelper supplyOpenHelper = new EventiveOpenHelper(context);
					SQLiteDatabase myData = supplyOpenHelper.getReadableDatabase();

					// Offset 9 is the length of "dropping ".
					Cursor supply = myData.rawQuery(supplyQuery, new String[]{str.substring(9).toLowerCase(), phone});
					supply.moveToFirst();

					if(supply.getCount() > 0)
					{
						Cursor c = myData.query(SQLQueries.GUEST_TABLE, new String[]{
								"guestName", "phone", "_id"}, "phone=?", new String[]{phone}, null, null, null, null);
						c.moveToFirst();

						if(c.getCount() > 0)
						{
							// A drop goes through only when the stored supplier equals the
							// sender's guest name; otherwise nothing changes and no reply is sent.
							if(supply.getString(supply.getColumnIndex("supplier")).equals(c.getString(c.getColumnIndex("guestName"))))
							{
								SQLQueries db = new SQLQueries(context);
								// Writing "" as the supplier returns the item to the unclaimed
								// state that the bringing branch checks for.
								db.addOrUpdateSupply(supply.getInt(supply.getColumnIndex("eventId")), supply.getString(
										supply.getColumnIndex("supplyName")), "", supply.getInt(
										supply.getColumnIndex("quantity")), false, supply.getInt(supply.getColumnIndex("_id")));

								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(sms.getOriginatingAddress(), null, "Eventive: You have dropped " + supply
										.getString(supply.getColumnIndex("supplyName")) + ".  Thank you for trying.", null, null);
							}
						}
						c.close();
					}
					supplyOpenHelper.close();
					myData.close();
					supply.close();
				}
			}
		}
	}

}
