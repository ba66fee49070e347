/*
 * Exercises the supply screens reached from a saved event's supply button. Supplies are added from
 * the list's Add New menu, edited by tapping a row and deleted from their form. The tests also
 * check that returning to the list or to Event starts that screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.aldavio.kevinschwall.eventive.supplies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;
import com.aldavio.kevinschwall.eventive.event.Event;

import org.junit.Test;

import java.util.Arrays;

public class SupplyTest extends Screens {

    /**
     * Opens a new supply form and checks that its delete button reads Cancel, as it does for an
     * unsaved supply. It fills the name and amount, then presses Done and returns the list that
     * Done starts.
     */
    private static Activity addSupply(Activity list, String name, String amount) throws Exception {
        Activity form = menu(list, R.id.addNew);
        assertEquals("Cancel", text(form, R.id.supplyDeleteButton));
        type(form, R.id.supplyName, name);
        type(form, R.id.supplyAmount, amount);
        return click(form, R.id.supplyDoneButton);
    }

    /** Whether the screen was started to replace its earlier instance and close the screens above. */
    private static boolean replacesAbove(Activity started) {
        // The result is true when the started intent carries FLAG_ACTIVITY_CLEAR_TOP.
        return (started.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
    }

    @Test
    public void suppliesAreAddedEditedAndDeleted() throws Exception {
        Activity list = click(savedEvent("Party"), R.id.eventSupplyButton);
        list = addSupply(list, "Chips", "");
        list = addSupply(list, "Soda", "6");
        // Each row shows three texts with an empty middle one. An empty amount is saved as 1, so
        // Chips lists 1.
        assertEquals(Arrays.asList("Chips||1", "Soda||6"), rows(list));

        Activity form = tapRow(list, 0);
        assertEquals("Chips", text(form, R.id.supplyName));
        assertEquals("1", text(form, R.id.supplyAmount));
        type(form, R.id.supplyAmount, "3");
        list = click(form, R.id.supplyDoneButton);
        // Each return goes back to the screen below, started afresh, and closes those above it.
        assertTrue(replacesAbove(list));
        list = click(tapRow(list, 1), R.id.supplyDeleteButton);
        assertEquals(Arrays.asList("Chips||3"), rows(list));

        // Back on a form opened from the list starts a Supply screen. Back on the list starts
        // Event, again with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(back(tapRow(list, 0)) instanceof Supply);
        Activity event = menu(list, R.id.done);
        assertEquals("Party", text(event, R.id.eventName));
        assertTrue(replacesAbove(event));
        event = back(list);
        assertTrue(event instanceof Event && replacesAbove(event));
    }
}
