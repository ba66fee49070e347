package com.aldavio.kevinschwall.eventive.supplies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;
import com.aldavio.kevinschwall.eventive.event.Event;

import org.junit.Test;

import java.util.Arrays;

public class SupplyTest extends Screens {

    private static Activity addSupply(Activity list, String name, String amount) throws Exception {
        Activity form = menu(list, R.id.addNew);
        assertEquals("Cancel", text(form, R.id.supplyDeleteButton));
        type(form, R.id.supplyName, name);
        type(form, R.id.supplyAmount, amount);
        return click(form, R.id.supplyDoneButton);
    }

    @Test
    public void suppliesAreAddedEditedAndDeleted() throws Exception {
        Activity list = click(savedEvent("Party"), R.id.eventSupplyButton);
        list = addSupply(list, "Chips", "");
        list = addSupply(list, "Soda", "6");
        assertEquals(Arrays.asList("Chips||1", "Soda||6"), rows(list));

        Activity form = tapRow(list, 0);
        assertEquals("Chips", text(form, R.id.supplyName));
        assertEquals("1", text(form, R.id.supplyAmount));
        type(form, R.id.supplyAmount, "3");
        list = click(form, R.id.supplyDoneButton);
        list = click(tapRow(list, 1), R.id.supplyDeleteButton);
        assertEquals(Arrays.asList("Chips||3"), rows(list));

        assertTrue(back(tapRow(list, 0)) instanceof Supply);
        assertEquals("Party", text(menu(list, R.id.done), R.id.eventName));
        assertTrue(back(list) instanceof Event);
    }
}
