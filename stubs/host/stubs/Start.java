// Starts the app under Robolectric, its host here, as a launcher would: registers the contacts
// stand-in, resolves the manifest's launcher intent, opens that screen and prints the events it
// lists. Run with: mvn -q test -Dtest=Start
package stubs;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListAdapter events = ((ListActivity) screen).getListAdapter();
        System.out.println("Started " + screen.getClass().getName() + ", listing " + events.getCount() + " events");
        for (int i = 0; i < events.getCount(); i++) {
            Cursor event = (Cursor) events.getItem(i);
            System.out.println("  " + event.getString(event.getColumnIndex("eventName")));
        }
    }
}
