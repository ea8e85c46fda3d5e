/*
 * Drives the SOS contacts screen end to end: one test opens it from the home drawer, adds a typed
 * contact and one picked through the nested contacts provider, edits the first, and deletes the
 * second after a confirmation. It then fills the table past one screen and scrolls. After each
 * save, resume pauses and resumes SOSActivity so it can reload. Each list check goes through rows,
 * which builds every row view afresh and compares it with the sos table read for uid "1". The
 * nested provider returns data only for the picked contact's URI and for its phone-number lookup.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.models.SOSModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer SOS -> contacts list; add typed, add picked from the device's contacts, edit, delete (confirm). */
@RunWith(RobolectricTestRunner.class)
public class SOSContactsTest {

    /**
     * URI of the single device contact: id 42 appended to the contacts URI. The provider matches
     * on it, and the test hands it back as the picker's result.
     */
    private static final Uri PICKED = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 42);

    /** The device's contacts: one contact (id 42) with one phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Two cases. The picked contact's own URI yields one row saying it has a phone number. Any
         * other query yields a cursor with one NUMBER column, which holds a number only for the
         * phone table filtered by "CONTACT_ID = ?" with exactly the argument "42".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(PICKED)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"42", "1", "Meena Iyer"});
                return c;
            }
            // The cursor is built before the check, so a query that matches nothing still gets an
            // empty cursor rather than null.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                    && (ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?").equals(selection)
                    && Arrays.equals(new String[]{"42"}, args)) {
                c.addRow(new Object[]{"+91 44 2345 6789"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        // The picker is only queried.
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addTypedAndPickedEditAndDeleteAfterConfirming() throws Exception {
        // Registered before the app starts, so queries on the contacts authority made during the
        // pick reach the nested provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = TestSupport.startSignedIn();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly with the SOS menu item, as a tap would;
        // next() then takes the activity it started.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sos));
        SOSActivity sos = TestSupport.next(home, SOSActivity.class);
        ListView list = sos.findViewById(R.id.sosListView);
        // The signed-in user has no SOS rows yet.
        assertEquals(0, list.getAdapter().getCount());

        // Typed contact.
        sos.findViewById(R.id.btn_add_sos).performClick();
        SOSEditActivity edit = TestSupport.next(sos, SOSEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_name1)).setText("Ravi Kumar");
        ((EditText) edit.findViewById(R.id.et_ph1)).setText("9840012345");
        edit.findViewById(R.id.btn_save_sos).performClick();
        // The toast and isFinishing together show that the save went through and the form closed
        // itself.
        assertEquals("Emergency contact saved", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The list is checked only after the resume, which is where the new row is expected to
        // appear.
        resume(sos);
        assertEquals(Arrays.asList("Name: Ravi Kumar|Phone: 9840012345"), rows(list));

        // Contact picked from the device's contacts.
        sos.findViewById(R.id.btn_add_sos).performClick();
        edit = TestSupport.next(sos, SOSEditActivity.class);
        // imageButton1 starts the contact picker for a result; the started intent must be
        // ACTION_PICK on the contacts URI.
        edit.findViewById(R.id.imageButton1).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Handing back PICKED as the result makes the form read the provider, which fills the name
        // from row 42 and the phone from its phone row.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals("Meena Iyer", ((EditText) edit.findViewById(R.id.et_name1)).getText().toString());
        assertEquals("+91 44 2345 6789", ((EditText) edit.findViewById(R.id.et_ph1)).getText().toString());
        // The rows come back in insertion order, so the typed contact stays first.
        edit.findViewById(R.id.btn_save_sos).performClick();
        resume(sos);
        assertEquals(Arrays.asList("Name: Ravi Kumar|Phone: 9840012345", "Name: Meena Iyer|Phone: +91 44 2345 6789"),
                rows(list));

        // Edit the first: the form comes filled in, the row is updated in place.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit).performClick();
        // The edit button on a freshly built view of row 0 opened the form with the name already
        // filled in. Only the phone is changed, so the row keeps its place.
        edit = TestSupport.next(sos, SOSEditActivity.class);
        assertEquals("Ravi Kumar", ((EditText) edit.findViewById(R.id.et_name1)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_ph1)).setText("9840099999");
        edit.findViewById(R.id.btn_save_sos).performClick();
        assertTrue(edit.isFinishing());
        resume(sos);
        assertEquals(Arrays.asList("Name: Ravi Kumar|Phone: 9840099999", "Name: Meena Iyer|Phone: +91 44 2345 6789"),
                rows(list));

        // Delete the second: No keeps it, Yes removes it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
        // No on the confirmation leaves both rows stored; the same delete is then clicked again
        // and confirmed with Yes.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Name: Ravi Kumar|Phone: 9840099999"), rows(list));

        // More contacts than fit on one screen: scrolling reuses rows, which show their own contact.
        DatabaseAccess db = DatabaseAccess.getInstance(sos);
        // Rows are inserted straight into the sos table under uid "1", bypassing the form, so the
        // list only shows them after the next resume.
        db.open();
        // Thirteen contacts: i = 1 gives "Contact 1" with number "9840000011". With the one
        // remaining contact at position 0, list position p holds "Contact p".
        for (int i = 1; i <= 13; i++) {
            ContentValues cv = new ContentValues();
            cv.put("uid", "1");
            cv.put("name", "Contact " + i);
            cv.put("contact_no", "98400000" + (10 + i));
            db.insertQuery("sos", cv);
        }
        db.close();
        resume(sos);
        // Idling lets the ListView lay out its children before the visible positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Not all 14 rows fit, so scrolling has to reuse row views.
        assertTrue(list.getLastVisiblePosition() < 13);
        // Scrolling by one list height pushes the first rows off screen, so recycled views get
        // bound to later positions.
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Each on-screen child must show its own position's contact: if the first visible position
        // is 5, child 2 must read "Name: Contact 7". A recycled row still showing an old name
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            assertEquals("Name: Contact " + position, ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText());
        }
    }

    /** SOSActivity comes back to the front after the form closes. */
    private static void resume(Activity activity) {
        // Runs onPause and then onResume on the activity, in that order, as happens when the form
        // on top of it finishes.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
    }

    /**
     * Takes the latest dialog, which must be the delete confirmation and still showing. It clicks
     * the given button and idles the main looper so the click's work runs before the next
     * assertion.
     */
    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sos table rows of the signed-in user (uid "1"). */
    private static List<SOSModel> stored() {
        // DatabaseAccess is opened and closed around the single read, as the test does around its
        // inserts.
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        List<SOSModel> rows = db.getSOS("1");
        db.close();
        return rows;
    }

    /** The list's rows as "name line|phone line", after checking they match the sos table. */
    private static List<String> rows(ListView list) {
        // Read before the views are built; the table order and the list order must match element
        // by element.
        List<SOSModel> stored = stored();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new row for every position.
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.tvName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvPhone)).getText());
        }
        List<String> table = new ArrayList<>();
        for (SOSModel m : stored) {
            table.add("Name: " + m.getName() + "|Phone: " + m.getContact_no());
        }
        // The table strings carry the same "Name: " and "Phone: " prefixes as the rows, so a row
        // missing from either the screen or the table fails here.
        assertEquals(table, shown);
        return shown;
    }
}
