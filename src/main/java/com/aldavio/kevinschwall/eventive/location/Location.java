package com.aldavio.kevinschwall.eventive.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.event.Event;

/**
 * 
 * Class for Location Screen
 * 
 * Activity allows users to create or update a location for an event.
 */
public class Location extends Activity implements View.OnClickListener {

	//global variables
	int eventId;
	/**
	 * location has the form "street:city:state:zip".
	 */
	String eventName, location, street, city, state, zip;
	
	/**
	 * Called when the Activity is created
	 * 
	 * Creates the button click listeners.
	 * Displays the street address, city, state, and zip, if user has previously entered an address
	 * 
	 * @param savedInstanceState Bundle object
	 * @return void
	 */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	super.onCreate( savedInstanceState );
        setContentView(R.layout.location);
        
        //setup buttons and listeners
        Button doneButton = (Button) findViewById( R.id.locationDoneButton );
        doneButton.setOnClickListener( this );
        Button cancelButton = (Button) findViewById( R.id.locationCancelButton );
        cancelButton.setOnClickListener( this );
        Button servicesButton = (Button) findViewById( R.id.locationServicesButton );
        servicesButton.setOnClickListener( this );
        
        //get intents
        Intent lIntent = getIntent();
        eventName = lIntent.getStringExtra( "eventName" );
        eventId = lIntent.getIntExtra( "eventID", 0 );
        location = lIntent.getStringExtra( "location" );
        
        //either populate fields with existing information or leave them blank
        String[] loc = new String[4];
        // For example "1 Main St:Springfield::" splits into four parts, the last two empty.
        if ( location != null ) {
        	//keep trailing empty fields so all four parts are present
        	loc = location.split( ":", -1 );
        }
        else {
            // With no stored location all four fields start empty.
            for ( int i = 0; i < 4; i++ ) {
            	loc[i] = "";
            }
        }
        
        //fill the fields with proper information
        EditText streetField = (EditText) findViewById( R.id.locationStreet );
        // Expects at least four parts; a stored value with fewer than three colons yields fewer
        // entries.
        streetField.setText( loc[0] );
        EditText cityField = (EditText) findViewById( R.id.locationCity );
        cityField.setText( loc[1] );
        EditText stateField = (EditText) findViewById( R.id.locationState );
        stateField.setText( loc[2] );
        EditText zipField = (EditText) findViewById( R.id.locationZip );
        zipField.setText( loc[3] );
    }
    
    /**
	 * Performs button click logic
	 * 
	 * Executes the correct logic for the button that was clicked.
	 * 
	 * @param v Current view
	 * @return void
	 */ 
    public void onClick( View v ) {
    	//Used to switch between views
    	Intent i;
    	
    	//Handle button press
    	switch( v.getId() ) {
    		//switch views and save location information
    		case R.id.locationServicesButton:
    			//get location information
    			EditText streetField = (EditText) findViewById( R.id.locationStreet );
            	street = streetField.getText().toString();
            	EditText cityField = (EditText) findViewById( R.id.locationCity );
            	city = cityField.getText().toString();
            	EditText stateField = (EditText) findViewById( R.id.locationState );
            	state = stateField.getText().toString();
            	EditText zipField = (EditText) findViewById( R.id.locationZip );
            	zip = zipField.getText().toString();
            	
            	//build location String; a colon typed into a field becomes a space, as colons separate the fields
            	location = street.replace( ":", " " ) + ":" + city.replace( ":", " " ) + ":" + state.replace( ":", " " ) + ":" + zip.replace( ":", " " );
            	
            	//Create New Intent and populate it
            	i = new Intent( getApplicationContext(), Services.class );
            	i.putExtra( "eventName", eventName );
                i.putExtra( "eventID", eventId );
                i.putExtra( "location", location );
                // Services receives the new string but no "wasLocation" flag.
                startActivity( i );
            	break;
            //switch views after saving location information
    		case R.id.locationDoneButton:
    			//get location information
    			streetField = (EditText) findViewById( R.id.locationStreet );
            	street = streetField.getText().toString();
            	cityField = (EditText) findViewById( R.id.locationCity );
            	city = cityField.getText().toString();
            	stateField = (EditText) findViewById( R.id.locationState );
            	state = stateField.getText().toString();
            	zipField = (EditText) findViewById( R.id.locationZip );
            	zip = zipField.getText().toString();
            	
            	//build location String; a colon typed into a field becomes a space, as colons separate the fields
            	location = street.replace( ":", " " ) + ":" + city.replace( ":", " " ) + ":" + state.replace( ":", " " ) + ":" + zip.replace( ":", " " );
            	
            	//Create New Intent and populate it
            	i = new Intent( getApplicationContext(), Event.class );
            	i.putExtra( "eventName", eventName );
                i.putExtra( "eventID", eventId );
                i.putExtra( "location", location );
                // Only Done sets "wasLocation"; Cancel and Back send the location without it.
                i.putExtra( "wasLocation", true );
                i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( i );
            	break;
            //do not save location information
    		case R.id.locationCancelButton:
    			i = new Intent( getApplicationContext(), Event.class );
            	i.putExtra( "eventName", eventName );
                i.putExtra( "eventID", eventId );
                // Sends location as received, unless the services path reassigned it in this
                // instance.
                i.putExtra( "location", location );
                i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( i );
                break;
    	}
    }
    
    /**
	 * Listens for the Back Button Event
	 * 
	 * Switches back to the Event screen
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
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent i = new Intent( getApplicationContext(), Event.class );
			i.putExtra( "eventName", eventName );
            i.putExtra( "eventID", eventId );
            i.putExtra( "location", location );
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
