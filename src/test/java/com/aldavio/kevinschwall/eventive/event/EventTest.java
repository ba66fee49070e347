/*
 * Drives the Event screen from Main as a user would, through the Screens helpers. Each helper
 * returns the activity that the step started. The tests cover four cases: creating an event with a
 * picked date and time, seeing it listed and reopening it, deleting it along with its guests and
 * supplies, and cancelling a new event. The database is checked through a fresh Main's list and
 * through SQLQueries queries.
 */
package com.aldavio.kevinschwall.eventive.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.aldavio.kevinschwall.eventive.Main;
import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class EventTest extends Screens {

    /**
     * Resolves the app's launcher intent and asserts that it targets Main, so the launcher entry
     * is checked too. It then builds Main from that intent, which gives a new screen that rereads
     * the saved events.
     */
    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    @Test
    public void newEventWithPickedDateAndTimeIsListedAndReopens() throws Exception {
        Activity event = menu(launch(), R.id.addNew);
        type(event, R.id.eventName, "Party");
        event.findViewById(R.id.eventDateButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March. That is why the date reads
        // "03-14-2027" below.
        date.updateDate(2027, 2, 14);
        // press also idles the main looper, so the dialog's date listener has run before the text
        // is read.
        press(date.getButton(DialogInterface.BUTTON_POSITIVE));
        event.findViewById(R.id.eventTimeButton).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 5);
        press(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("03-14-2027", text(event, R.id.eventDateText));

        Activity main = click(event, R.id.eventDoneButton);
        // A freshly launched Main lists the event, which shows it was stored and not only shown by
        // the Main that Done returned.
        assertEquals(Arrays.asList("Party"), rows(launch()));
        Activity reopened = tapRow(main, 0);
        assertEquals("Party", text(reopened, R.id.eventName));
        assertEquals("03-14-2027", text(reopened, R.id.eventDateText));
        assertEquals("18:05", text(reopened, R.id.eventTimeText));
        assertTrue(back(reopened) instanceof Main);

        // clickMenuItem is called directly instead of menu(), because Done only finishes Main and
        // starts nothing for next() to build.
        shadowOf(main).clickMenuItem(R.id.done);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteRemovesTheEventWithItsGuestsAndSupplies() throws Exception {
        Activity event = savedEvent("Picnic");
        // This is the eventID extra that Main put on the intent when the row was tapped, so it is
        // the event's _id.
        int id = event.getIntent().getIntExtra("eventID", 0);
        SQLQueries db = new SQLQueries(event);
        // The guest and supply are added straight through SQLQueries under this event's id, so
        // delete can be checked against rows it must also remove.
        db.addOrUpdateGuest(id, "Ann", "5551234567", true, 0);
        db.addOrUpdateSupply(id, "Chips", "", 2, true, 0);

        Activity main = click(event, R.id.eventDeleteButton);
        assertEquals(Collections.emptyList(), rows(main));
        assertEquals(0, db.getGuests(id).getCount());
        assertEquals(0, db.getSupplies(id).getCount());
    }

    @Test
    public void cancelOnANewEventSavesNothing() throws Exception {
        Activity event = menu(launch(), R.id.addNew);
        type(event, R.id.eventName, "Nope");
        // On a new event the delete button reads Cancel. Pressing it returns to a Main with an
        // empty list, so nothing was saved.
        assertEquals("Cancel", text(event, R.id.eventDeleteButton));
        assertEquals(Collections.emptyList(), rows(click(event, R.id.eventDeleteButton)));
    }
}
