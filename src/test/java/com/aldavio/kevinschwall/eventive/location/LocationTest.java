/*
 * Exercises the Location screen opened from a saved event. The four address fields must survive a
 * round trip through Done, while Cancel and Back must leave the stored address in place. The map
 * screen opened by the services button is also covered: it is centred on the geocoded address with
 * a marker titled by the event name, and searches places of the typed type within the chosen
 * distance against a local PlacesServer. Its URLs are passed through system properties. Tapping a
 * place's marker offers a Call that dials the place. An Offline Geocoder shadow covers the map
 * opening when geocoding fails.
 */
package com.aldavio.kevinschwall.eventive.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.Spinner;

import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.PlacesServer;

public class LocationTest extends Screens {

    /**
     * Street, city, state and zip joined by ":", the same form that fields() builds. So
     * ADDRESS.split(":") fills the four fields in order, and one equality compares all four.
     */
    private static final String ADDRESS = "1 Capitol Ave:Springfield:IL:62701";

    /**
     * Fills street, city, state and zip from the first four values. Fewer than four throws
     * ArrayIndexOutOfBoundsException, and any extra values are ignored.
     */
    private static Activity fill(Activity location, String... fields) {
        int[] ids = {R.id.locationStreet, R.id.locationCity, R.id.locationState, R.id.locationZip};
        for (int i = 0; i < ids.length; i++) {
            type(location, ids[i], fields[i]);
        }
        return location;
    }

    /**
     * An empty form yields ":::", as asserted for an event with no stored address.
     */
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

        // Cancel after editing returns to Event, and reopening the location shows ADDRESS, not the
        // edits. The next step checks that Back does the same.
        event = click(fill(location, "2 Elm St", "Chicago", "IL", ""), R.id.locationCancelButton);
        assertEquals(ADDRESS, fields(click(event, R.id.eventLocationButton)));
        event = back(fill(location, "2 Elm St", "Chicago", "IL", ""));
        assertEquals(ADDRESS, fields(click(event, R.id.eventLocationButton)));
    }

    /** A geocoder that can't be reached, as without a network. */
    @Implements(Geocoder.class)
    public static class Offline {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            // Every lookup fails as it would without a network. The test's @Config applies this
            // shadow to that test alone.
            throw new IOException("no network");
        }
    }

    @Test
    @Config(shadows = Offline.class)
    public void withoutTheGeocoderTheMapStillOpensWithTheEventMarker() throws Exception {
        Activity location = click(savedEvent("Party"), R.id.eventLocationButton);
        MapView map = (MapView) click(fill(location, ADDRESS.split(":")), R.id.locationServicesButton).findViewById(R.id.mapview);
        // With no geocoded point the map centres on GeoPoint(0, 0), yet the event's marker is
        // still plotted.
        assertEquals(new GeoPoint(0, 0), map.getMapCenter());
        assertEquals(Arrays.asList("Party"), markers(map));
    }

    private static List<String> markers(MapView map) {
        // The first overlay holds every marker. Index 0 is the event's own marker, and search
        // results are appended after it.
        ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < overlay.size(); i++) {
            titles.add(overlay.getItem(i).getTitle());
        }
        return titles;
    }

    /** Runs what the main thread is handed until the check holds, as a request off it is answered. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Tries up to 1000 times, sleeping 10 ms and then idling the main looper so posted results
        // are applied, which is about ten seconds in all. A timeout does not fail here: the
        // assertion that follows does.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMapShowsTheEventAndTheServicesOfTheAskedTypeWithinTheDistance() throws Exception {
        Activity location = click(savedEvent("Party"), R.id.eventLocationButton);
        Activity services = click(fill(location, ADDRESS.split(":")), R.id.locationServicesButton);
        MapView map = (MapView) services.findViewById(R.id.mapview);
        // GeoPoint takes microdegrees, so this centre is 39.8017, -89.6436, as geocoded from
        // ADDRESS.
        assertEquals(new GeoPoint(39801700, -89643600), map.getMapCenter());
        assertEquals(Arrays.asList("Party"), markers(map));

        PlacesServer places = new PlacesServer();
        // The search and detail requests go to the local server through these properties. The
        // finally block clears them and stops the server, so later tests don't reach it.
        System.setProperty("places.search.url", places.url());
        System.setProperty("places.details.url", places.detailsUrl());
        try {
            type(services, R.id.mapServiceName, "restaurant");
            services.findViewById(R.id.mapSearchButton).performClick();
            // The search runs off the main thread: the click returns before anything is plotted.
            assertEquals(Arrays.asList("Party"), markers(map));
            await(() -> markers(map).size() == 3);
            assertEquals(Arrays.asList("Party", "Capitol Diner", "Lakeside Grill"), markers(map));

            ((Spinner) services.findViewById(R.id.mapDistanceSpinner)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            services.findViewById(R.id.mapSearchButton).performClick();
            await(() -> markers(map).size() == 6);
            // The second search adds its three places after the existing markers instead of
            // replacing them, giving 1 + 2 + 3 = 6 markers.
            assertEquals(Arrays.asList("Party", "Capitol Diner", "Lakeside Grill", "Capitol Diner",
                    "Lakeside Grill", "Route 66 Cafe"), markers(map));

            // Index 2 is the first search's Lakeside Grill. Tapping its point opens a dialog with
            // the place's name and address.
            OverlayItem grill = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(2);
            map.getOverlays().get(0).onTap(grill.getPoint(), map);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Lakeside Grill", dialog.getTitle());
            assertEquals("2 Lake Shore Dr, Chatham", dialog.getMessage());
            press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            // The dial intent arrives only after waiting, so Call finishes its work off the main
            // thread before it starts the dialler with the place's phone number.
            await(() -> shadowOf(services).peekNextStartedActivity() != null);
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

        // The map's back button returns to the Location screen with the address fields unchanged.
        assertEquals(ADDRESS, fields(click(services, R.id.mapBackButton)));
    }
}
