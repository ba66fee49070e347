/*
 * Edits one event. onCreate fills in the name, date, time and location, taken either from the
 * current clock for a new event or from the event's row read through SQLQueries. The picker
 * dialogs and updateDateTimeDisplay keep the shown date and time in step with the eYear to eMinute
 * fields. The guest, supply and location buttons each save the event first and, for a new one,
 * read back its id, so those screens get a stored eventID. The invite and notify buttons text
 * guests through SmsManager, splitting long texts with breakMessage, and done, delete and back
 * return to Main with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.aldavio.kevinschwall.eventive.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.aldavio.kevinschwall.eventive.Main;
import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.guests.Guest;
import com.aldavio.kevinschwall.eventive.location.Location;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;
import com.aldavio.kevinschwall.eventive.supplies.Supply;

import java.util.ArrayList;
import java.util.Calendar;

public class Event extends Activity implements View.OnClickListener {
    /**
     * These ids are passed to showDialog and matched again in onCreateDialog to pick which picker
     * to build.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;

    /**
     * These fields hold the event's date and time as edited. eMonth is zero-based like
     * Calendar.MONTH (0 is January), so it is shifted by one wherever it is shown or parsed.
     */
    int eYear;
    int eMonth;
    int eDay;
    int eHour;
    int eMinute;
    /**
     * This is 0 when the intent carries no eventID, and it is replaced by the stored row id once a
     * new event is first saved.
     */
    int eId;
    String name;
    /**
     * This flag stays true until the event has been written once. It is passed to addOrUpdateEvent
     * on each save and makes the delete button act as a plain cancel.
     */
    boolean isNew = false;
    /**
     * This is colon-separated address text. It is null until it is loaded or passed in, and while
     * it is null the invite button sends nothing.
     */
    String location;

    /**
     * The picker callbacks only copy the chosen values into the fields and refresh the labels;
     * every save reads those fields.
     */
    private DatePickerDialog.OnDateSetListener eDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                    int monthOfYear, int dayOfMonth) {
                    eYear = year;
                    eMonth = monthOfYear;
                    eDay = dayOfMonth;
                    updateDateTimeDisplay();
                }
            };

    private TimePickerDialog.OnTimeSetListener eTimeSetListener = 
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    eHour = hourOfDay;
                    eMinute = minute;
                    updateDateTimeDisplay();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);

        Intent eIntent = getIntent();

        name = eIntent.getStringExtra("eventName");
        eId = eIntent.getIntExtra("eventID", 0);

        EditText eventName = (EditText) findViewById(R.id.eventName);
        eventName.setText(name);

        Button dateButton = (Button) findViewById(R.id.eventDateButton);
        dateButton.setOnClickListener(this);
        Button timeButton = (Button) findViewById(R.id.eventTimeButton);
        timeButton.setOnClickListener(this);
        Button guestButton = (Button) findViewById(R.id.eventGuestButton);
        guestButton.setOnClickListener(this);
        Button supplyButton = (Button) findViewById(R.id.eventSupplyButton);
        supplyButton.setOnClickListener(this);
        Button locationButton = (Button) findViewById(R.id.eventLocationButton);
        locationButton.setOnClickListener(this);
        Button inviteButton = (Button) findViewById(R.id.eventInviteButton);
        inviteButton.setOnClickListener(this);
        Button notifyButton = (Button) findViewById(R.id.eventNotifyButton);
        notifyButton.setOnClickListener(this);
        Button doneButton = (Button) findViewById(R.id.eventDoneButton);
        doneButton.setOnClickListener(this);
        Button deleteButton = (Button) findViewById(R.id.eventDeleteButton);
        deleteButton.setOnClickListener(this);
        
        // If new, set date and time to current date/time
        // Else get date and time from SQLite database
        
        if (eIntent.getBooleanExtra("isNew", false)) {
        	// A new event starts at the device's current date and time.
        	final Calendar c = Calendar.getInstance();
            eYear = c.get(Calendar.YEAR);
            eMonth = c.get(Calendar.MONTH);
            eDay = c.get(Calendar.DAY_OF_MONTH);
            eHour = c.get(Calendar.HOUR_OF_DAY);
            eMinute = c.get(Calendar.MINUTE);
            isNew = true;
            deleteButton.setText("Cancel");
        } else {
        	// For an existing event, the date is parsed as month-day-year and the time as
        	// hour:minute. For example, "03-07-2024" and "09:05" give eMonth 2, eDay 7, eYear
        	// 2024, eHour 9 and eMinute 5.
        	SQLQueries db = new SQLQueries(getApplicationContext());
        	Cursor cursor = db.getSpecificEvent(eId);
        	startManagingCursor(cursor);
        
        	String[] date = cursor.getString(cursor.getColumnIndex("date")).split("[-]");
        	String[] time = cursor.getString(cursor.getColumnIndex("time")).split("[:]");

        	eYear = Integer.parseInt(date[2]);
        	eMonth = Integer.parseInt(date[0]) - 1;
        	eDay = Integer.parseInt(date[1]);
        	eHour = Integer.parseInt(time[0]);
        	eMinute = Integer.parseInt(time[1]);
        	location = cursor.getString(cursor.getColumnIndex("location"));
        	
        	cursor.close();
        }
        
        // On return from the location screen, its location extra overrides the value loaded from
        // the database.
        if (eIntent.getBooleanExtra("wasLocation", false)) {
        	location = eIntent.getStringExtra("location");
        }
        
        // display the current date and time
        updateDateTimeDisplay();
    }
	
    public void onClick(View v) {
    	switch (v.getId()) {
            case R.id.eventDateButton:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.eventTimeButton:
                showDialog(TIME_DIALOG_ID);
                break;
            case R.id.eventGuestButton:
            	EditText eventName = (EditText) findViewById(R.id.eventName);
            	name = eventName.getText().toString();

            	// Update SQLite database
            	SQLQueries db = new SQLQueries(getApplicationContext());
            	// Saving before leaving lets the next screen see the current name and time. For a
            	// new event, the save also creates the row whose id that screen needs.
            	db.addOrUpdateEvent(eId, name, eMonth, eDay, eYear, eHour, eMinute, location, isNew);
            	
            	if (isNew) {
            		isNew = false;
            		Cursor cursor = db.getEvents();
            		// The new row's id is read from the last row of getEvents, so this depends on
            		// that query listing the newest event last. isNew is cleared first so that
            		// later saves go to addOrUpdateEvent with false.
            		cursor.moveToLast();
            		eId = cursor.getInt(cursor.getColumnIndex("_id"));
            		cursor.close();
            	}
            	
            	// Start Guest Activity
            	Intent intent = new Intent( getApplicationContext(), Guest.class );
            	intent.putExtra("eventID", eId);
            	intent.putExtra("eventName", name);
            	startActivity( intent );
            	break;
            case R.id.eventSupplyButton:
            	EditText eventNameS = (EditText) findViewById(R.id.eventName);
            	name = eventNameS.getText().toString();
            	
            	// Update SQLite database
            	SQLQueries dbSupply = new SQLQueries(getApplicationContext());
            	dbSupply.addOrUpdateEvent(eId, name, eMonth, eDay, eYear, eHour, eMinute, location, isNew);
            	
            	if (isNew) {
            		isNew = false;
            		Cursor cursor = dbSupply.getEvents();
            		cursor.moveToLast();
            		eId = cursor.getInt(cursor.getColumnIndex("_id"));
            		cursor.close();
            	}
            	
            	// Start Supply Activity
            	Intent intentSupply = new Intent( getApplicationContext(), Supply.class );
            	intentSupply.putExtra("eventID", eId);
            	intentSupply.putExtra("eventName", name);
            	startActivity( intentSupply );
            	break;
            case R.id.eventLocationButton:
            	EditText eventNameL = (EditText) findViewById(R.id.eventName);
            	name = eventNameL.getText().toString();
            	
            	// Update SQLite database
            	SQLQueries dbLocation = new SQLQueries(getApplicationContext());
            	dbLocation.addOrUpdateEvent(eId, name, eMonth, eDay, eYear, eHour, eMinute, location, isNew);
            	
            	if (isNew) {
            		isNew = false;
            		Cursor cursor = dbLocation.getEvents();
            		cursor.moveToLast();
            		eId = cursor.getInt(cursor.getColumnIndex("_id"));
            		cursor.close();
            	}
            	
            	// Start Location Activity
            	Intent intentLocation = new Intent( getApplicationContext(), Location.class);
            	intentLocation.putExtra("eventName", name);
            	intentLocation.putExtra("eventID", eId);
            	intentLocation.putExtra("location", location);
            	startActivity( intentLocation );
            	break;
            case R.id.eventInviteButton:
            	if (location != null) {
            		Toast.makeText(getApplicationContext(), "Invitations Sent", Toast.LENGTH_SHORT).show();
            		SQLQueries sendQuery = new SQLQueries(getApplicationContext());
            		Cursor sendCursor = sendQuery.getGuests(eId);
            		startManagingCursor(sendCursor);
            		sendCursor.moveToFirst();
            			/* Format date/time and send invite */
            			String[] loc = location.split(":", -1);
            			// The date is written day/month/year with the minute padded. For example,
            			// eDay 7, eMonth 2, eYear 2024, eHour 9 and eMinute 5 give "on 7/3/2024 at
            			// 9:05".
            			String msg = "Eventive Invitation!" + "\n" + "You have been invited to " + name + "." + "\n"
            					+ "Please come to " + loc[0] + " " + loc[1] + " " + loc[2] + " " + loc[3] + " on " + eDay + "/" + (eMonth+1) + "/" + eYear + 
            					" at " + eHour + ":" + String.format("%02d", eMinute) + "\n" + "Reply \"Eventive help\" for commands";
            			ArrayList<String> msgList = new ArrayList<String>();
            			int msgLength = msg.length();
            			
            			// Only messages over 160 characters are split. A shorter one is sent whole
            			// as a single text, and msgList stays empty.
            			if (msgLength > 160) {
            				// Break msg into segments and store in msgList
            				Event.breakMessage(msg, msgList);
            			}
            			
		        	while(!sendCursor.isAfterLast()) {
		        	    	SmsManager sendSMS = SmsManager.getDefault();
		        	    	
		        	    	// A guest whose phone is null is skipped. Otherwise the guest gets
		        	    	// either the single message or every part in msgList, in order.
		        	    	if (sendCursor.getString(sendCursor.getColumnIndex("phone"))!= null && msgLength <= 160) {
		        	    		sendSMS.sendTextMessage(sendCursor.getString(sendCursor.getColumnIndex("phone")), null, msg, null, null);
		        	    	} else if (sendCursor.getString(sendCursor.getColumnIndex("phone"))!= null && msgLength > 160 && msgList.size() > 0) {
		        	    		for (String s: msgList) {
		        	    			sendSMS.sendTextMessage(sendCursor.getString(sendCursor.getColumnIndex("phone")), null, s, null, null);
		        	    		}
		        	    	}
		        	    	sendCursor.moveToNext();
		        	}    	
            	} else {
            		Toast.makeText(getApplicationContext(), "Error: Please enter an address for your event", Toast.LENGTH_SHORT).show();
            	}
            break;
            case R.id.eventNotifyButton:
            	
            	Toast.makeText(getApplicationContext(), "Requests Sent", Toast.LENGTH_SHORT).show();
            	
            	SQLQueries notifyQuery = new SQLQueries(getApplicationContext());
            	Cursor notifyCursor = notifyQuery.getGuests(eId);
            	startManagingCursor(notifyCursor);
            	notifyCursor.moveToFirst();
            	
            	Cursor suppCursor = notifyQuery.getSupplies(eId);
            	startManagingCursor(suppCursor);
            	
            	while(!notifyCursor.isAfterLast()) {
            		// The supplies cursor is rewound for each guest, so the same list text is
            		// rebuilt and sent to every guest.
            		suppCursor.moveToFirst();
            		String list = "List of Supplies:" + "\n";
            		while(!suppCursor.isAfterLast()) {
            			list += suppCursor.getString(suppCursor.getColumnIndex("quantity")) + "x " + suppCursor.getString(suppCursor.getColumnIndex("supplyName"));
            			// An empty supplier is left out. For example, quantity 2 and supplyName
            			// Chips with no supplier give "2x Chips"; a non-empty supplier adds " by "
            			// and its text.
            			if (!suppCursor.getString(suppCursor.getColumnIndex("supplier")).equals("")) {
            				list += " by " + suppCursor.getString(suppCursor.getColumnIndex("supplier"));
            			}
            			
            			list += "\n";
            			suppCursor.moveToNext();
            		}
            		
            		list += "\n" + " Reply with \"bringing *item*\" to claim";
            		SmsManager smsManager = SmsManager.getDefault();
    				ArrayList<String> queries = new ArrayList<String>();
    				// breakMessage is called whatever the length; a list of 160 characters or
    				// fewer comes back as a single part.
    				Event.breakMessage(list, queries);
    				
    				
    				// A guest stored without a phone number gets no text.
    				if (notifyCursor.getString(notifyCursor.getColumnIndex("phone")) != null) {
    					for (String s: queries) {
    						smsManager.sendTextMessage(notifyCursor.getString(notifyCursor.getColumnIndex("phone")), null, s, null, null);
    					}
    				}
            		
            		notifyCursor.moveToNext();
            	}
            break;
        	case R.id.eventDoneButton:
        		EditText eventNameD = (EditText) findViewById(R.id.eventName);
        		name = eventNameD.getText().toString();

        		// Update SQLite database
        		SQLQueries dbDone = new SQLQueries(getApplicationContext());
        		dbDone.addOrUpdateEvent(eId, name, eMonth, eDay, eYear, eHour, eMinute, location, isNew);
        		
        		// No id lookup is needed here because the activity leaves for Main right after
        		// saving.
        		isNew = false;
        		
        		// Return to Main Activity
        		Intent intentDone = new Intent( getApplicationContext(), Main.class );
        		intentDone.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        		startActivity( intentDone );
        		break;
        	case R.id.eventDeleteButton:
        		// A never-saved event has no row, so cancel just leaves. An event already saved
        		// through the guest, supply or location buttons has isNew false, so its row is
        		// removed.
        		if (isNew) {
        			Intent intentDelete = new Intent( getApplicationContext(), Main.class );
        			intentDelete.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        			startActivity( intentDelete);
        		} else {
        			// Remove item from SQLite database
        			SQLQueries dbDelete = new SQLQueries(getApplicationContext());
        			dbDelete.removeEvent(eId);
        			Intent intentDelete = new Intent( getApplicationContext(), Main.class );
        			intentDelete.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        			startActivity (intentDelete);
        		}
        		break;
        }
    }
    
    /**
     * Android calls this once per id and then reuses the dialog, so the picker's starting values
     * come from the fields as they were when it was first shown.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, 
                        eDateSetListener,
                        eYear,eMonth,eDay);
        case TIME_DIALOG_ID:
            // The false argument gives the picker a 12-hour view, while the label set by
            // updateDateTimeDisplay shows 24-hour time.
            return new TimePickerDialog(this, 
                    eTimeSetListener,
                    eHour,eMinute,false);
        }    
      return null;
	}
    
	/**
	 * Shows date as MM-DD-YYYY and time as HH:MM, 24-hour. Example: eMonth 2, eDay 7, eYear 2024,
	 * eHour 9 and eMinute 5 show as "03-07-2024" and "09:05".
	 */
	private void updateDateTimeDisplay() {
		TextView tvDate = (TextView) findViewById(R.id.eventDateText);
        tvDate.setText(new StringBuilder().append(String.format("%02d", (eMonth+1))).append("-").append(String.format("%02d", eDay)).append("-").append(eYear));
        
        TextView tvTime = (TextView) findViewById(R.id.eventTimeText);
        tvTime.setText(new StringBuilder().append(String.format("%02d", eHour)).append(":").append(String.format("%02d", eMinute)));
	}
	
	// Splits a message into parts of at most 160 characters, at line breaks where possible
	public static ArrayList<String> breakMessage(String msg, ArrayList<String> breakList) {
		if (msg.length() > 160) {
			// The loop scans backward from index 160 down to 1 for the last line break. Index 160
			// is in range because the length is over 160. The part before the break is added, and
			// the break starts the rest. For example, a 200-character message with a newline at
			// index 120 gives a 120-character part, then an 80-character part that starts with
			// that newline.
			for (int i = 160; i > 0; i--) {
				if (msg.charAt(i) == '\n') {
					breakList.add(msg.substring(0, i));
					// Recursion splits the remainder the same way until it is 160 characters or
					// fewer.
					return breakMessage(msg.substring(i, msg.length()), breakList);
				}
			}
			// No line break in the first 160 characters: cut at 160.
			breakList.add(msg.substring(0, 160));
			// This fallback gives exactly 160-character parts. For example, 400 characters without
			// line breaks become parts of 160, 160 and 80.
			return breakMessage(msg.substring(160), breakList);
		} 
		// This is the base case: a message of 160 characters or fewer, even an empty one, is added
		// as the last part. The same list that was passed in is returned, and callers read the
		// parts through their own reference.
		breakList.add(msg);
		return breakList;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts Main afresh in place of the one below, closing the screens above it;
		// returning true consumes the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent( getApplicationContext(), Main.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			return true;
		}
		// All other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
