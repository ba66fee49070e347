package com.aldavio.kevinschwall.eventive.guests;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.event.Event;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

import java.util.ArrayList;

/**
 * 
 * Class for Guest Screen
 * 
 * ListActivity shows all guests associated with the event and allows users to easily
 * edit or delete guests.
 */
public class Guest extends ListActivity implements AdapterView.OnItemClickListener {
	
	//global variables
	String eventName;
	int eventId;
	/**
	 * Holds the "_id" of every guest row in cursor order, so an index here matches the list
	 * position passed to onItemClick.
	 */
	ArrayList<Integer> guestIDs = new ArrayList<Integer>();
	
	/**
	 * Called when the Activity is created
	 * 
	 * Retrieves eventName and eventId for the selected event.
	 * Creates menu and displays the guest list.
	 * 
	 * @param savedInstanceState Bundle object
	 * @return void
	 */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	super.onCreate( savedInstanceState );
        setContentView( R.layout.guestlist );
        
        //get intents
        Intent gIntent = getIntent();
        // eventId falls back to 0 when the "eventID" extra is absent.
        eventId = gIntent.getIntExtra( "eventID", 0 );
        eventName = gIntent.getStringExtra( "eventName" );
        
        //get guests from database
        SQLQueries db = new SQLQueries( getApplicationContext() );
        Cursor c = db.getGuests( eventId );
        
        // Walks the whole cursor once to collect ids before it is handed to the adapter; an empty
        // result adds nothing.
        c.moveToFirst();
        while( !c.isAfterLast() ) {
        	guestIDs.add( c.getInt( c.getColumnIndex( "_id" ) ) );
        	c.moveToNext();
        }
        
        // The loop leaves the cursor past the last row; this puts it back on the first row before
        // the adapter uses it.
        c.moveToFirst();
        
        //create cursor adapter to display
		setListAdapter( new SimpleCursorAdapter( this, R.layout.guestlist_item, c,
				new String[] { "guestName", "phone" }, new int[] { R.id.guestlist_item_name, R.id.guestlist_item_phone } ) );
		
		//attach OnItemClickListener
		getListView().setOnItemClickListener( this );
    }
    
    /**
	 * Creates the menu items
	 * 
	 * @param menu The Menu to be populated
	 * @return boolean - flag
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate( R.menu.event_menu, menu );
    	return true;
    }
    
	/**
	 * Handles item selections
	 * 
	 * This callback method is called each time an item is selected
	 * 
	 * @param item The menu item that was selected
	 * @return boolean - True if the event was handled, false otherwise
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
    	boolean flag;
    	// Handle item selection
        switch ( item.getItemId() ) {
            case R.id.addNew:
                intent = new Intent( getApplicationContext(), SingleGuest.class );
                intent.putExtra( "eventName", eventName );
                intent.putExtra( "eventID", eventId );
                // isNew makes SingleGuest show an empty form and turn its Delete button into
                // Cancel.
                intent.putExtra( "isNew", true );
                startActivity( intent );
                flag = true;
                break;
            case R.id.done:
                intent = new Intent( getApplicationContext(), Event.class );
                intent.putExtra( "eventName", eventName );
                intent.putExtra( "eventID", eventId );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intent );
                flag = true;
                break;
            default:
            	flag =  super.onOptionsItemSelected( item );
        }
        
        return flag;
    }
    
    /**
	 * Executes logic for when a Guest is selected
	 * 
	 * Gets information about the selected guest and switches to the SingleGuest class.
	 * 
	 * @param parent The adapter view with the click
	 * @param view The view that was clicked
	 * @param position The position of the item in the adapter
	 * @param id row id of the item that was clicked.
	 * @return void
	 * 
	 * @see ListActivity
	 * @see OnItemClickListener
	 */
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
    	Intent intent = new Intent( getApplicationContext(), SingleGuest.class );
        intent.putExtra( "eventName", eventName );
        intent.putExtra( "eventID", eventId );
        // The adapter item is the shared cursor moved to this position, so the reads below come
        // from the clicked row.
        Cursor c = (Cursor) parent.getAdapter().getItem( position );
        startManagingCursor( c );
        intent.putExtra( "guestName", c.getString( c.getColumnIndex( "guestName" ) ) );
        intent.putExtra( "phone", c.getString( c.getColumnIndex( "phone" ) ) );
        // Relies on guestIDs and the adapter coming from the same cursor in the same order.
        intent.putExtra( "guestId", guestIDs.get( position ) );
        startActivity( intent );
    }
    
    /**
	 * Listens for the Back Button Event
	 * 
	 * Switches back to the Event class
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
		// Back opens the Event screen with a fresh Intent, and returning true stops the default
		// back handling from also running.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent i = new Intent( getApplicationContext(), Event.class );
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
    
    /**
	 * Releases the list's cursor with the screen
	 * 
	 * @return void
	 */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	( (SimpleCursorAdapter) getListAdapter() ).getCursor().close();
    }
}
