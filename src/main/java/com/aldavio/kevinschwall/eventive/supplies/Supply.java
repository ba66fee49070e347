/*
 * Lists the supplies of one event from a database cursor and opens the single-supply screen to add
 * or edit them. onCreate queries the supplies for the event id from the intent, records each row's
 * _id in supplyIDs in cursor order, and binds the cursor to the list through a
 * SimpleCursorAdapter. Item clicks and the add menu pass the event name and id on, plus the tapped
 * row's values. The done menu and the back key return to the event screen with
 * FLAG_ACTIVITY_CLEAR_TOP, and the cursor is closed in onDestroy.
 */
package com.aldavio.kevinschwall.eventive.supplies;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.event.Event;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

import java.util.ArrayList;

public class Supply extends ListActivity implements AdapterView.OnItemClickListener {

    String eventName;
    int eventId;

    /**
     * Row ids in the same order as the list, so list position n maps to supplyIDs.get(n); filled
     * once in onCreate.
     */
    ArrayList<Integer> supplyIDs = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.supplylist);

        Intent supIntent = this.getIntent();

        // Defaults to 0 if the extra is missing.
        eventId = supIntent.getIntExtra("eventID", 0);
        eventName = supIntent.getStringExtra("eventName");

        SQLQueries sqlQueries = new SQLQueries(getApplicationContext());
        Cursor suppliesCursor = sqlQueries.getSupplies(eventId);

        // The loop reads from the cursor's current position to its end, and moveToFirst then
        // rewinds it so the adapter starts at row 0; for example, three rows give supplyIDs
        // holding their three _id values in list order.
        while(!suppliesCursor.isAfterLast()){
            supplyIDs.add(suppliesCursor.getInt(suppliesCursor.getColumnIndex("_id")));
            suppliesCursor.moveToNext();
        }
        suppliesCursor.moveToFirst();

        // The from and to arrays pair up by index: supplyName to the name view, supplier to the
        // supplier view, quantity to the quantity view. SimpleCursorAdapter also needs an _id
        // column in the cursor, the same column the loop above reads.
        final SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(
                this,                                   // Context
                R.layout.supplylist_item,               // Layout with TextViews
                suppliesCursor,                         // Cursor
                new String[] {"supplyName", "supplier", "quantity"},
                new int[] {R.id.supplylist_item_name, R.id.supplylist_item_supplier, R.id.supplylist_item_quantity}
        );
        this.setListAdapter(simpleCursorAdapter);

        this.getListView().setOnItemClickListener(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_menu, menu);
        return true;
    }

    /*
 * (non-Javadoc)
 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
 */
    public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
        switch (item.getItemId()) {
            // Add opens the form with isNew set and no supply extras, so it starts empty.
            case R.id.addNew:
                Intent addNewIntent = new Intent(getApplicationContext(), SingleSupply.class);
                addNewIntent.putExtra("eventName", eventName);
                addNewIntent.putExtra("eventID", eventId);
                addNewIntent.putExtra("isNew", true);
                startActivity(addNewIntent);
                return true;
            // Done returns to the event screen for the same event id, clearing this list and
            // anything above it.
            case R.id.done:
                //Go back to previous activity
                Intent eventIntent = new Intent(getApplicationContext(), Event.class);
                eventIntent.putExtra("eventName", eventName);
                eventIntent.putExtra("eventID", eventId);
                eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(eventIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent singleSupIntent = new Intent(getApplicationContext(), SingleSupply.class);

        singleSupIntent.putExtra("eventName", eventName);
        singleSupIntent.putExtra("eventID", eventId);

        // With a cursor adapter, getItem moves the shared cursor to the tapped row and returns it,
        // so the reads below take that row's values.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);

        singleSupIntent.putExtra("supplyName", cursor.getString(cursor.getColumnIndex("supplyName")));
        singleSupIntent.putExtra("quantity", cursor.getInt(cursor.getColumnIndex("quantity")));
        singleSupIntent.putExtra("supplier", cursor.getString(cursor.getColumnIndex("supplier")));
        // The supply id is looked up by list position in supplyIDs, which holds the _id values in
        // the same order as the adapter's rows.
        singleSupIntent.putExtra("supplyId", supplyIDs.get(position));

        startActivity(singleSupIntent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the event screen like the done menu does; returning true stops the
        // default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent eventIntent = new Intent(getApplicationContext(), Event.class);
            eventIntent.putExtra("eventName", eventName);
            eventIntent.putExtra("eventID", eventId);
            eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(eventIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The cursor stays open for as long as the adapter shows it, so it is closed only when the
        // screen is destroyed.
        super.onDestroy();
        // The list's cursor is released with the screen.
        ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
    }
}
