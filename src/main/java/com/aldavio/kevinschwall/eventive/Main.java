/*
 * Lists by name the events that SQLQueries.getEvents() returns and opens the Event screen from it.
 * Tapping a row sends that row's _id and eventName as extras. The Add New menu item sends only
 * isNew. Done closes the screen. The list's cursor is held for the activity's lifetime through
 * startManagingCursor.
 */
package com.aldavio.kevinschwall.eventive;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.aldavio.kevinschwall.eventive.event.Event;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

/**
 * Launcher screen: lists the saved events and opens one, or a new one, in Event.
 */
public class Main extends ListActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Cursor c = new SQLQueries(getApplicationContext()).getEvents();
        // Ties the cursor to the activity's lifecycle, so it is deactivated, requeried and closed
        // along with the screen instead of staying open after it.
        startManagingCursor(c);
        // A cursor adapter needs an _id column. onItemClick reads that same column to build the
        // eventID extra.
        setListAdapter(new SimpleCursorAdapter(this, R.layout.list, c,
                new String[] {"eventName"}, new int[] {R.id.list_text}));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addNew:
                Intent intent = new Intent(getApplicationContext(), Event.class);
                // No eventID goes with this intent. That is what separates a new event from one
                // reopened by a row tap.
                intent.putExtra("isNew", true);
                startActivity(intent);
                return true;
            case R.id.done:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter's getItem returns its cursor moved to that position, so the column
        // reads below take the tapped event's values.
        Cursor c = (Cursor) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getApplicationContext(), Event.class);
        intent.putExtra("eventID", c.getInt(c.getColumnIndex("_id")));
        intent.putExtra("eventName", c.getString(c.getColumnIndex("eventName")));
        startActivity(intent);
    }
}
