/*
 * Exercises the SMS features against the Outbox shadow of SmsManager, which records each text as
 * "to: text" in one shared static list. The Event screen's invite and notify buttons text each
 * guest. Incoming texts are delivered as SMS_RECEIVED broadcasts carrying hand-built PDUs, and
 * their replies are read back from the same list. event() and text() clear that list before each
 * use, so every assertion sees only the texts from its own step.
 */
package com.aldavio.kevinschwall.eventive.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.aldavio.kevinschwall.eventive.Main;
import com.aldavio.kevinschwall.eventive.R;
import com.aldavio.kevinschwall.eventive.Screens;
import com.aldavio.kevinschwall.eventive.sqlite.SQLQueries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Config(shadows = SmsTest.Outbox.class)
public class SmsTest extends Screens {

    /** Keeps every text sent, as "to: text". */
    @Implements(SmsManager.class)
    public static class Outbox extends ShadowSmsManager {
        /**
         * The list is static, so it is shared by every SmsManager made under the shadow and lasts
         * across tests. That is why it is cleared before each step.
         */
        static final List<String> sent = new ArrayList<String>();

        /** A manager made now, under this shadow, even where an earlier test made the default one. */
        @Implementation
        protected static SmsManager getDefault() {
            return Shadow.newInstanceOf(SmsManager.class);
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
            // Refuses a null or empty number instead of recording it, so a send to a guest without
            // a phone cannot pass as an entry in sent.
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid destinationAddress");
            }
            sent.add(to + ": " + text);
        }
    }

    private static final String ANN = "5551234567", BOB = "5559876543";

    /** An event on 03-14-2027 at 18:05 with guests Ann and Bob, 2 Chips claimed by Ann and 6 Soda unclaimed. */
    private static Activity event(String name, String location) throws Exception {
        Outbox.sent.clear();
        SQLQueries db = new SQLQueries(RuntimeEnvironment.getApplication());
        // The month is passed zero-based: 2 is March, which the info reply shows as "03-14-2027".
        // Guests and supplies are tied to event id 1, the first event stored in the empty
        // database.
        db.addOrUpdateEvent(0, name, 2, 14, 2027, 18, 5, location, true);
        db.addOrUpdateGuest(1, "Ann", ANN, true, 0);
        db.addOrUpdateGuest(1, "Bob", BOB, true, 0);
        db.addOrUpdateSupply(1, "Chips", "Ann", 2, true, 0);
        db.addOrUpdateSupply(1, "Soda", "", 6, true, 0);
        // Opens the Event screen for the only listed event, row 0.
        return tapRow(Robolectric.buildActivity(Main.class).setup().get(), 0);
    }

    @Test
    public void inviteTextsEveryGuestInPartsSplitAtLineBreaks() throws Exception {
        press(event("Big Summer Garden Party", "1 Capitol Ave:Springfield:IL:").findViewById(R.id.eventInviteButton));
        String body = "Eventive Invitation!\nYou have been invited to Big Summer Garden Party.\n"
                + "Please come to 1 Capitol Ave Springfield IL  on 14/3/2027 at 18:05";
        String reply = "\nReply \"Eventive help\" for commands";
        // Each guest gets the invite as two texts split at the line break before the reply hint,
        // Ann's pair before Bob's. The ":" separators become spaces, so the empty zip leaves two
        // spaces before "on". The date reads day/month/year with a one-based month: 14/3/2027.
        assertEquals(Arrays.asList(ANN + ": " + body, ANN + ": " + reply, BOB + ": " + body, BOB + ": " + reply), Outbox.sent);
    }

    @Test
    public void inviteWithoutAnAddressSendsNothing() throws Exception {
        press(event("Party", null).findViewById(R.id.eventInviteButton));
        assertEquals("Error: Please enter an address for your event", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Outbox.sent);
    }

    @Test
    public void notifyTextsTheSupplyListToEveryGuest() throws Exception {
        press(event("Party", null).findViewById(R.id.eventNotifyButton));
        // A claimed supply shows "by" and its claimer, an unclaimed one does not, and the list
        // ends with the claim instruction.
        String list = "List of Supplies:\n2x Chips by Ann\n6x Soda\n\n Reply with \"bringing *item*\" to claim";
        assertEquals(Arrays.asList(ANN + ": " + list, BOB + ": " + list), Outbox.sent);
    }

    @Test
    public void aGuestWithoutAPhoneGetsNoInviteOrSupplyList() throws Exception {
        Activity event = event("Big Summer Garden Party", "1 Capitol Ave:Springfield:IL:");
        new SQLQueries(event).addOrUpdateGuest(1, "Cy", null, true, 0);
        press(event.findViewById(R.id.eventInviteButton));
        press(event.findViewById(R.id.eventNotifyButton));
        // Six texts arrive: two invite parts for each of Ann and Bob, plus one supply list for
        // each of them. Cy, who has no phone, gets none.
        assertEquals(6, Outbox.sent.size());
    }

    /** A GSM SMS-DELIVER PDU from a national number, its body in 7-bit packed characters. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd number of digits is padded with F. "15559876543" has 11 digits and becomes
        // "15559876543F", while the ten-digit numbers need no pad.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Swaps each digit pair into one byte, low nibble first. "12" becomes 0x21, and "55"
            // becomes 0x55.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x01, 0, 0, 0}, 0, 7);
        // The length is a count of characters, not bytes, since each character takes 7 bits.
        pdu.write(body.length());
        int bits = 0, pending = 0;
        for (char c : body.toCharArray()) {
            // Each character's 7 bits are appended above the pending bits, and whole bytes are
            // written out. For "ab", 'a' (0x61) leaves 7 bits pending. 'b' (0x62) shifted by 7
            // makes 0x3161, which writes 0x61 and leaves 0x31 on 6 bits.
            pending |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, pending >>>= 8) {
                pdu.write(pending & 0xff);
            }
        }
        // Flushes the bits left over after the last character. For "ab" that is 0x31.
        if (bits > 0) {
            pdu.write(pending);
        }
        return pdu.toByteArray();
    }

    /** Delivers a text from a phone and returns the replies, each checked to go back to that phone. */
    private static String text(String from, String body) {
        // Clears the outbox, broadcasts the PDU and idles the main looper so the receiver has
        // answered before the outbox is read. Replies are joined with no separator, so a text that
        // gets no answer returns "".
        Outbox.sent.clear();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(from, body)});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder replies = new StringBuilder();
        for (String sent : Outbox.sent) {
            assertTrue(sent, sent.startsWith(from + ": "));
            replies.append(sent.substring(from.length() + 2));
        }
        return replies.toString();
    }

    @Test
    public void commandsAreAnsweredFromTheEvent() throws Exception {
        event("Party", "1 Capitol Ave:Springfield:IL:");
        assertEquals(MyBroadcastReceiver.help, text(ANN, "Eventive help"));
        assertEquals("Party Guests:\nAnn\nBob", text(ANN, "guests Party"));
        // The lowercase "party" still matches the event named Party.
        assertEquals("Party Supplies:\n2x Chips by Ann\n6x Soda", text(ANN, "supplies party"));
        // The address is shown as "street, city state, zip". With an empty zip it ends in ", ".
        assertEquals("Party Info:\nDate: 03-14-2027\nTime: 18:05\nAddress: 1 Capitol Ave, Springfield IL, ",
                text(ANN, "info Party"));
    }

    @Test
    public void aGuestClaimsAnUnclaimedSupplyAndDropsIt() throws Exception {
        event("Party", null);
        // The 11-digit "1" + BOB is still recognised as Bob. Replies go back to that same 11-digit
        // number, as text() checks.
        String bob = "1" + BOB;
        // "soda" claims Soda regardless of case. A supply already claimed by Ann is refused, and
        // the claim is then listed under Bob's name.
        assertEquals("Eventive: You have claimed Soda.  Thank you.", text(bob, "bringing soda"));
        assertEquals("Eventive: Chips has already been claimed.  Thank you for the offer.", text(bob, "bringing Chips"));
        assertEquals("Party Supplies:\n2x Chips by Ann\n6x Soda by Bob", text(ANN, "supplies Party"));
        assertEquals("Eventive: You have dropped Soda.  Thank you for trying.", text(bob, "dropping Soda"));
        assertEquals("Party Supplies:\n2x Chips by Ann\n6x Soda", text(ANN, "supplies Party"));
    }

    @Test
    public void onlyAGuestOfTheEventIsAnswered() throws Exception {
        event("Party", "1 Capitol Ave:Springfield:IL:");
        String stranger = "5550001111";
        // A number that belongs to no guest gets no answer to any command. "guests" without an
        // event name gets none even from a guest.
        assertEquals("", text(stranger, "guests Party") + text(stranger, "supplies Party") + text(stranger, "info Party")
                + text(stranger, "bringing Soda"));
        assertEquals("", text(ANN, "guests"));

        SQLQueries db = new SQLQueries(RuntimeEnvironment.getApplication());
        // A second event, Picnic, stored as id 2, has the stranger's number as guest Cy and its
        // own Soda. Cy's claim then takes only Picnic's Soda and leaves Party's unclaimed.
        db.addOrUpdateEvent(0, "Picnic", 2, 14, 2027, 12, 0, null, true);
        db.addOrUpdateGuest(2, "Cy", stranger, true, 0);
        db.addOrUpdateSupply(2, "Soda", "", 1, true, 0);
        assertEquals("Eventive: You have claimed Soda.  Thank you.", text(stranger, "bringing soda"));
        assertEquals("Party Supplies:\n2x Chips by Ann\n6x Soda", text(ANN, "supplies Party"));
        assertEquals("Picnic Supplies:\n1x Soda by Cy", text(stranger, "supplies Picnic"));
    }
}
