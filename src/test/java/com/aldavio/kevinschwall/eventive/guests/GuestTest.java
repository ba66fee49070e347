/*
 * Exercises the guest screens reached from a saved event's guest button. Guests are added from the
 * list's Add New menu, edited by tapping a row and deleted from their form. List rows read as
 * "name|phone". A phone number without an area code is refused with a toast. The form's select
 * button offers the contacts that have a number, read through the contacts provider that
 * Robolectric registers, and fills the form from the one picked.
 */
package com.aldavio.kevinschwall.eventive.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;
import com.aldavio.kevinschwall.eventive.event.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.ContactsProvider;

public class GuestTest extends Screens {

    /**
     * Opens a new guest form and checks that its delete button reads Cancel, as it does for an
     * unsaved guest. It fills the name and phone, then presses Done and returns the guest list
     * that Done starts.
     */
    private static Activity addGuest(Activity list, String name, String phone) throws Exception {
        Activity form = menu(list, R.id.addNew);
        assertEquals("Cancel", text(form, R.id.guestDeleteButton));
        type(form, R.id.guestName, name);
        type(form, R.id.guestPhone, phone);
        return click(form, R.id.guestDoneButton);
    }

    @Test
    public void guestsAreAddedEditedAndDeleted() throws Exception {
        Activity list = click(savedEvent("Party"), R.id.eventGuestButton);
        list = addGuest(list, "Ann", "+1 555-123-4567");
        list = addGuest(list, "Bob", "555 987 6543");
        list = addGuest(list, "Cy", "(217) 555-0142");
        // Stored numbers keep only ten digits. Spaces, dashes and parentheses are gone, and the
        // leading 1 of "+1 555-123-4567" is dropped, giving "5551234567".
        assertEquals(Arrays.asList("Ann|5551234567", "Bob|5559876543", "Cy|2175550142"), rows(list));

        Activity form = tapRow(list, 0);
        assertEquals("Ann", text(form, R.id.guestName));
        assertEquals("5551234567", text(form, R.id.guestPhone));
        type(form, R.id.guestName, "Annie");
        list = click(form, R.id.guestDoneButton);
        // After the rename, row 1 is still Bob. Deleting him leaves Annie and Cy in their earlier
        // order.
        list = click(tapRow(list, 1), R.id.guestDeleteButton);
        assertEquals(Arrays.asList("Annie|5551234567", "Cy|2175550142"), rows(list));

        // Back on a form opened from the list starts a Guest screen, while back on the list itself
        // starts Event, as asserted further down.
        assertTrue(back(tapRow(list, 0)) instanceof Guest);
        Activity event = menu(list, R.id.done);
        assertEquals("Party", text(event, R.id.eventName));
        assertTrue(back(list) instanceof Event);
    }

    @Test
    public void aPhoneWithoutAreaCodeIsRefused() throws Exception {
        Activity list = click(savedEvent("Party"), R.id.eventGuestButton);
        Activity form = menu(list, R.id.addNew);
        type(form, R.id.guestName, "Ann");
        // "123-4567" has seven digits and no area code. Done then shows the toast and starts
        // nothing, and Cancel afterwards leaves the list empty.
        type(form, R.id.guestPhone, "123-4567");
        form.findViewById(R.id.guestDoneButton).performClick();
        assertEquals("Please include Area Code in Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(Collections.emptyList(), rows(click(form, R.id.guestDeleteButton)));
    }

    /**
     * Inserts a contacts row with the name and a has-phone flag of 0 or 1. When a phone is given,
     * it adds a data row that links to that contact's id, carries the phone MIME type and holds
     * the number. The id is read from the URI that insert returns with the new row id appended.
     */
    private static void contact(ContentResolver contacts, String name, String phone) {
        ContentValues row = new ContentValues();
        row.put(Contacts.DISPLAY_NAME, name);
        row.put(Contacts.HAS_PHONE_NUMBER, phone == null ? 0 : 1);
        long id = ContentUris.parseId(contacts.insert(Contacts.CONTENT_URI, row));
        if (phone != null) {
            row = new ContentValues();
            row.put(Phone.CONTACT_ID, id);
            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, phone);
            contacts.insert(Data.CONTENT_URI, row);
        }
    }

    @Test
    public void aContactWithANumberIsPickedIntoTheForm() throws Exception {
        // Registers the in-memory provider under the contacts authority. Queries made through the
        // form's content resolver then reach the rows that contact() inserts.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Activity form = menu(click(savedEvent("Party"), R.id.eventGuestButton), R.id.addNew);
        contact(form.getContentResolver(), "Ann", "555-123-4567");
        contact(form.getContentResolver(), "Nobody", null);
        contact(form.getContentResolver(), "Bob", "555-987-6543");

        form.findViewById(R.id.guestSelectButton).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(picker.getItems()));
        // Index 1 is Bob because "Nobody", who has no number, is left out of the picker's items.
        // Insertion order alone would put Nobody there.
        picker.clickOnItem(1);
        assertEquals("Bob", text(form, R.id.guestName));
        assertEquals("555-987-6543", text(form, R.id.guestPhone));
    }
}
