package com.aldavio.kevinschwall.eventive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user would, following each screen to the next it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    /** The screen that a started last, built from its intent. */
    protected static Activity next(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    protected static Activity click(Activity a, int id) throws Exception {
        press(a.findViewById(id));
        return next(a);
    }

    /** Clicks a view and runs what the click queued, as a dialog's buttons do. */
    protected static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Activity menu(Activity a, int id) throws Exception {
        shadowOf(a).clickMenuItem(id);
        return next(a);
    }

    protected static Activity back(Activity a) throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return next(a);
    }

    protected static Activity tapRow(Activity a, int position) throws Exception {
        ((ListActivity) a).getListView().performItemClick(null, position, 0);
        return next(a);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each row of a list screen as its shown texts joined by "|". */
    protected static List<String> rows(Activity a) {
        ListAdapter adapter = ((ListActivity) a).getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, ((ListActivity) a).getListView());
            StringBuilder shown = new StringBuilder();
            collect(row, shown);
            rows.add(shown.substring(1));
        }
        return rows;
    }

    private static void collect(View v, StringBuilder shown) {
        if (v instanceof TextView) {
            shown.append('|').append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), shown);
            }
        }
    }

    /** Main from the launcher, Add New, a name, Done, then the saved event reopened from Main's list. */
    protected static Activity savedEvent(String name) throws Exception {
        Activity event = menu(Robolectric.buildActivity(Main.class).setup().get(), R.id.addNew);
        type(event, R.id.eventName, name);
        Activity main = click(event, R.id.eventDoneButton);
        return tapRow(main, rows(main).indexOf(name));
    }
}
