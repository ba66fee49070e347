package com.aldavio.kevinschwall.eventive.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.PlacesServer;

public class LocationTest extends Screens {

    private static final String ADDRESS = "1 Capitol Ave:Springfield:IL:62701";

    private static Activity fill(Activity location, String... fields) {
        int[] ids = {R.id.locationStreet, R.id.locationCity, R.id.locationState, R.id.locationZip};
        for (int i = 0; i < ids.length; i++) {
            type(location, ids[i], fields[i]);
        }
        return location;
    }

    private static String fields(Activity location) {
        return text(location, R.id.locationStreet) + ":" + text(location, R.id.locationCity) + ":"
                + text(location, R.id.locationState) + ":" + text(location, R.id.locationZip);
    }

    @Test
    public void doneHandsTheAddressBackAndCancelKeepsTheStoredOne() throws Exception {
        Activity location = click(savedEvent("Party"), R.id.eventLocationButton);
        assertEquals(":::", fields(location));
        Activity event = click(fill(location, ADDRESS.split(":")), R.id.locationDoneButton);
        location = click(event, R.id.eventLocationButton);
        assertEquals(ADDRESS, fields(location));

        event = click(fill(location, "2 Elm St", "Chicago", "IL", ""), R.id.locationCancelButton);
        assertEquals(ADDRESS, fields(click(event, R.id.eventLocationButton)));
        event = back(fill(location, "2 Elm St", "Chicago", "IL", ""));
        assertEquals(ADDRESS, fields(click(event, R.id.eventLocationButton)));
    }

    private static List<String> markers(MapView map) {
        ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < overlay.size(); i++) {
            titles.add(overlay.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void theMapShowsTheEventAndTheServicesOfTheAskedTypeWithinTheDistance() throws Exception {
        Activity location = click(savedEvent("Party"), R.id.eventLocationButton);
        Activity services = click(fill(location, ADDRESS.split(":")), R.id.locationServicesButton);
        MapView map = (MapView) services.findViewById(R.id.mapview);
        assertEquals(new GeoPoint(39801700, -89643600), map.getMapCenter());
        assertEquals(Arrays.asList("Party"), markers(map));

        PlacesServer places = new PlacesServer();
        System.setProperty("places.search.url", places.url());
        System.setProperty("places.details.url", places.detailsUrl());
        try {
            type(services, R.id.mapServiceName, "restaurant");
            services.findViewById(R.id.mapSearchButton).performClick();
            assertEquals(Arrays.asList("Party", "Capitol Diner", "Lakeside Grill"), markers(map));

            ((Spinner) services.findViewById(R.id.mapDistanceSpinner)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            services.findViewById(R.id.mapSearchButton).performClick();
            assertEquals(Arrays.asList("Party", "Capitol Diner", "Lakeside Grill", "Capitol Diner",
                    "Lakeside Grill", "Route 66 Cafe"), markers(map));

            OverlayItem grill = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(2);
            map.getOverlays().get(0).onTap(grill.getPoint(), map);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Lakeside Grill", dialog.getTitle());
            assertEquals("2 Lake Shore Dr, Chatham", dialog.getMessage());
            press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            Intent dial = shadowOf(services).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:(217) 555-0142", dial.getDataString());

            // The event's own marker has no place behind it: Call only closes the dialog.
            map.getOverlays().get(0).onTap(map.getMapCenter(), map);
            press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(shadowOf(services).getNextStartedActivity());
        } finally {
            System.clearProperty("places.search.url");
            System.clearProperty("places.details.url");
            places.stop();
        }

        assertEquals(ADDRESS, fields(click(services, R.id.mapBackButton)));
    }
}
