/*
 * Exercises the main screen with a user already stored: the about and logout menu items, finding
 * an asset by typed number, picking one from the lookup dialog, cancelling that dialog, and
 * opening the scanner. The asset tests end in an AssetActivity start, and nextAsset reads that
 * start's NoAsset extra. The lookup tests reach into the Lookup fragment's public views to type
 * queries and click rows. Any assertion that depends on a service answer is preceded by a waitFor
 * on a condition that turns true once that answer has shown.
 */
package com.mibetec.itamsmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetec.itamsmobile.ItamsTestSupport;
import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodel.UtilUserMdl;
import com.mibetec.itamsmobile.ofunction.Lookup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ItamsTestSupport.startService();
        // A saved row with only the user code set is enough for the main screen to open; logout is
        // later checked to remove it.
        UtilUserMdl user = new UtilUserMdl();
        user.KodePemakai = "budi";
        user.save();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes rather than peeks the next started intent, so each call consumes one start, and it
     * fails the test unless that start targets AssetActivity.
     */
    private String nextAsset() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AssetActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("NoAsset");
    }

    @Test
    public void aboutShowsTheVersionAndLogoutForgetsTheUser() {
        shadowOf(main).clickMenuItem(R.id.activity_main_popup_menu_item_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.8", ((TextView) about.findViewById(R.id.dialog_about_txt_versi)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.activity_main_popup_menu_item_logout);
        assertNull(UtilUserMdl.getData());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findByNumber() {
        // Clicking with the number empty shows the validation text and opens no dialog, so no
        // lookup is sent.
        main.findViewById(R.id.activity_login_btn_submit).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_txt_no_asset_validasi).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        EditText noAsset = main.findViewById(R.id.activity_main_txt_no_asset);
        noAsset.setText("ZZ-9999");
        // Setting the text alone hides the validation text again, before any click.
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_txt_no_asset_validasi).getVisibility());
        main.findViewById(R.id.activity_login_btn_submit).performClick();
        ItamsTestSupport.waitFor(() -> "Data tidak ada".equals(ItamsTestSupport.infoDialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_close).performClick();
        // Closing the not-found dialog leaves the screen in place with nothing started.
        assertNull(shadowOf(main).peekNextStartedActivity());

        noAsset.setText("nb-0001");
        main.findViewById(R.id.activity_login_btn_submit).performClick();
        ItamsTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The number typed in lower case still opens NB-0001, so case does not stop the match.
        assertEquals("NB-0001", nextAsset());
    }

    @Test
    public void findFromTheLookupList() {
        main.findViewById(R.id.activity_login_btn_search_by_serial_no).performClick();
        // A one-slot array lets the waiting lambda keep the fragment it finds, since a lambda
        // cannot assign a local variable.
        Lookup[] lookup = new Lookup[1];
        ItamsTestSupport.waitFor(() -> (lookup[0] = (Lookup) main.getSupportFragmentManager().findFragmentByTag("Lookup")) != null
                && lookup[0].listView != null && lookup[0].listView.getVisibility() == View.VISIBLE);
        Lookup dialog = lookup[0];
        assertEquals("Cari Asset", dialog.toolbar.getTitle().toString());
        // Five rows at first. "dell" keeps two whatever the case, "SN-P24" keeps one, and a query
        // with no match hides the list and shows the empty text instead.
        assertEquals(5, dialog.listView.getAdapter().getCount());

        dialog.searchView.setQuery("dell", false);
        assertEquals(2, dialog.listView.getAdapter().getCount());
        dialog.searchView.setQuery("SN-P24", false);
        assertEquals(1, dialog.listView.getAdapter().getCount());
        // Builds the one remaining row through the adapter to check its text, which joins the type
        // name and serial number with " - ".
        View row = dialog.listView.getAdapter().getView(0, null, dialog.listView);
        assertEquals("Dell P2422H - SN-P24-5530", ((TextView) row.findViewById(R.id.lookup_single_item_nama)).getText().toString());
        dialog.searchView.setQuery("tidak ada", false);
        assertEquals(View.VISIBLE, dialog.textView.getVisibility());
        assertEquals(View.GONE, dialog.listView.getVisibility());
        dialog.searchView.setQuery("", false);
        assertEquals(5, dialog.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.listView.getVisibility());

        // The cleared query restores all five rows in their first order, so position 2 is the
        // third asset, MN-0003.
        dialog.listView.performItemClick(null, 2, 2);
        assertEquals("MN-0003", nextAsset());
    }

    @Test
    public void cancelledLookupOpensNothing() {
        main.findViewById(R.id.activity_login_btn_search_by_serial_no).performClick();
        // The wait also needs btnCancel to be set before it is clicked.
        ItamsTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Lookup") != null
                && ((Lookup) main.getSupportFragmentManager().findFragmentByTag("Lookup")).btnCancel != null);
        ((Lookup) main.getSupportFragmentManager().findFragmentByTag("Lookup")).btnCancel.performClick();
        // After cancel, the fragment leaves the manager and no activity starts.
        ItamsTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Lookup") == null);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void scanButtonOpensTheScanner() {
        main.findViewById(R.id.activity_main_btn_scan_barcode).performClick();
        assertEquals(ScanBarcodeNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
