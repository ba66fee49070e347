// Stand-in for the device's geocoder, whose service can't be had here: a Robolectric shadow,
// listed in robolectric.properties, that looks the address's zip (its last ':' part) up in
// stubs/data/gazetteer.txt ("zip latitude longitude" a line). An unknown zip finds nothing.
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String zip = locationName.substring(locationName.lastIndexOf(':') + 1).trim();
        List<Address> found = new ArrayList<Address>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/gazetteer.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals(zip) && found.size() < maxResults) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(Double.parseDouble(fields[1]));
                address.setLongitude(Double.parseDouble(fields[2]));
                found.add(address);
            }
        }
        return found;
    }
}
