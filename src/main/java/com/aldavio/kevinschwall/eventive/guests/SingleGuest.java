package com.aldavio.kevinschwall.eventive.guests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

/**
 * 
 * Class for Single Guest Screen
 * 
 * Activity allows users to create a new guest or edit an existing one. Also allows for the
 * guest to be removed.
 */
public class SingleGuest extends Activity implements View.OnClickListener {

	//global variables
	int eventId, gId;
	/**
	 * gId, guestName and phoneNum are read from the Intent only for an existing guest; for a new
	 * guest gId stays 0.
	 */
	String eventName, guestName, phoneNum;
	boolean isNew = false;
	/**
	 * Shared by showDialog and onCreateDialog to identify the contact picker.
	 */
	final int DIALOG_GUEST_ID = 0;
	
	/**
	 * Called when the Activity is created
	 * 
	 * Creates the button click listeners.
	 * Displays the name and phone number of the guest or creates controls for a new guest.
	 * 
	 * @param savedInstanceState Bundle object
	 * @return void
	 */
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.guest);
        
        //set up buttons and listeners
        Button selectButton = (Button) findViewById( R.id.guestSelectButton );
        selectButton.setOnClickListener( this );
        Button doneButton = (Button) findViewById( R.id.guestDoneButton );
        doneButton.setOnClickListener( this );
        Button deleteButton = (Button) findViewById( R.id.guestDeleteButton );
        deleteButton.setOnClickListener( this );
        
        //get intents and local variables
        Intent sgIntent = getIntent();
        eventName = sgIntent.getStringExtra( "eventName" );
        eventId = sgIntent.getIntExtra( "eventID", 0 );
        
        //check if it is a new or existing guest
        if ( sgIntent.getBooleanExtra( "isNew", false ) ) {
        	// For a new guest this button cancels instead of deleting; onClick checks isNew to
        	// choose.
        	deleteButton.setText( "Cancel" );
        	isNew = true;
        }
        else {
        	gId = sgIntent.getIntExtra( "guestId", 0 );
        	guestName = sgIntent.getStringExtra( "guestName" );
        	phoneNum = sgIntent.getStringExtra( "phone" );
        	
        	//fill in the existing guest info
        	EditText nameField = (EditText) findViewById( R.id.guestName );
        	nameField.setText( guestName );
        	EditText phoneField = (EditText) findViewById( R.id.guestPhone );
        	phoneField.setText( phoneNum );
        }
    }
	
	/**
	 * Performs button click logic
	 * 
	 * Executes the correct logic for the button that was clicked.
	 * 
	 * @param v Current view
	 * @return void
	 */ 
	@Override
	public void onClick( View v ) {
		//Used to switch between views
		Intent intent;
	    switch ( v.getId() ) {
	    	//handle get contact button - show the contact picker dialog
	        case R.id.guestSelectButton:
	        	showDialog( DIALOG_GUEST_ID );
	            break;
	        //handle done button
	        case R.id.guestDoneButton:
	        	EditText nameField = (EditText) findViewById( R.id.guestName );
	        	guestName = nameField.getText().toString();
	        	EditText phoneField = (EditText) findViewById( R.id.guestPhone );
	        	phoneNum = phoneField.getText().toString();
	        	//strip phone number for proper format
	        	phoneNum = phoneNum.replace( "-", "" );
	        	phoneNum = phoneNum.replace( " ", "" );
	        	phoneNum = phoneNum.replace( "(", "" );
	        	phoneNum = phoneNum.replace( ")", "" );
	        	if ( phoneNum.length() > 10 )
	        		phoneNum = phoneNum.substring( phoneNum.length() - 10 );
	        	//make sure AreaCode is present
	        	if ( phoneNum.length() < 10 ) {
	        		Toast.makeText( this, "Please include Area Code in Phone Number" , Toast.LENGTH_LONG ).show();
	        	}
	        	else {
	        		SQLQueries db = new SQLQueries( getApplicationContext() );
		            // isNew and gId are passed through unchanged; gId is 0 when isNew is true.
		            db.addOrUpdateGuest( eventId, guestName, phoneNum, isNew, gId );
		            intent = new Intent( getApplicationContext(), Guest.class );
		            intent.putExtra( "eventName", eventName );
		            intent.putExtra( "eventID", eventId );
		            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		            startActivity( intent );
	        	}
	            break;
	        //handle delete and cancel button
	        case R.id.guestDeleteButton:
	        	//go directly back if canceling a new guest
	        	if ( isNew ) {
	        		intent = new Intent( getApplicationContext(), Guest.class );
		            intent.putExtra( "eventName", eventName );
		            intent.putExtra( "eventID", eventId );
		            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		            startActivity( intent );
	        	}
	        	else {
	        		//remove guest from database
	        		SQLQueries db = new SQLQueries( getApplicationContext() );
		            // Deletes by the id received from the guest list.
		            db.removeGuest( gId );
		            intent = new Intent( getApplicationContext(), Guest.class );
		            intent.putExtra( "eventName", eventName );
		            intent.putExtra( "eventID", eventId );
		            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		            startActivity( intent );
	        	}
	            break;
	    }
	}
	
	/**
	 * Creates Dialog for selecting Contact
	 * 
	 * Creates a List of all the contacts and lets the user chose the contact.
	 * 
	 * @param id dialog Id
	 * @return Dialog created dialog
	 */ 
	@Override
	protected Dialog onCreateDialog( int id ) {
		// Ids other than DIALOG_GUEST_ID return null.
		Dialog dialog = null;
		
		//get all the contacts that have phone numbers
		Cursor c = getContentResolver().query( ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, null );
		c.moveToFirst();
		startManagingCursor( c );
		
		//get the names of the contacts
		String contactNames[] = new String[c.getCount()];
		int i = 0;
		while ( !c.isAfterLast() ) {
			contactNames[i] = c.getString( c.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ) );
			c.moveToNext();
			i++;
		}
		
		switch( id ) {
			case DIALOG_GUEST_ID:
				//create cursor for items
				final Cursor contacts = c;
				contacts.moveToFirst();
				startManagingCursor( contacts );
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setTitle( "Pick a Contact" );
				builder.setItems( contactNames, new DialogInterface.OnClickListener() {
				    public void onClick( DialogInterface dialog, int item ) {
				    	// Moves to the row matching the tapped name; see how contactNames was
				    	// filled.
				    	contacts.moveToPosition( item );
				    	//get the corresponding ID
				    	long id = contacts.getLong( contacts.getColumnIndex( ContactsContract.Contacts._ID ) );
				    	//get the contact phone number
				    	Cursor number = getContentResolver().query( ContactsContract.Data.CONTENT_URI,
				    		new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				    		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
				    		new String[]{ String.valueOf( id ) }, null );
				    	// Only the first phone number found is used.
				    	number.moveToFirst();
				    	//populate name and phone
			        	EditText nameField = (EditText) findViewById( R.id.guestName );
			        	nameField.setText( contacts.getString( contacts.getColumnIndex( ContactsContract.PhoneLookup.DISPLAY_NAME ) ) );
			        	EditText phoneField = (EditText) findViewById( R.id.guestPhone );
			        	phoneField.setText( number.getString( number.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) ) );
			        	//close cursor
			        	number.close();
				    }
			    });
				dialog = builder.create();
		        break;
			default:
		        break;
		}
		return dialog;
	}
	
	/**
	 * Listens for the Back Button Event
	 * 
	 * Switches back to the Guest screen
	 * 
	 * @param keyCode The value in event.getKeyCode().
	 * @param event Description of the key event.
	 * @return boolean - True if this event was consumed, false otherwise
	 * 
	 * @see onKeyDown
	 */
    @Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean flag;
		// Back returns to the guest list of the same event without saving the form.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent i = new Intent( getApplicationContext(), Guest.class );
	        i.putExtra( "eventName", eventName );
	        i.putExtra( "eventID", eventId );
	        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        startActivity( i );
	        flag = true;
		}
		else {
			flag =  super.onKeyDown( keyCode, event );
		}
		
		return flag;
	}
}
