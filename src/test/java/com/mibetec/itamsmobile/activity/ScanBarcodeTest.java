/*
 * Feeds decoded barcode text to the two scanner screens and checks where it leads. A known asset
 * number starts AssetActivity with that number; an unknown one shows the not-found info dialog and
 * pauses the camera until the dialog closes. The newer screen receives results through its private
 * callback field, reached by reflection in scan, while the older one takes a Result through
 * handleResult. A separate test builds the options menu by hand to check that the flash item
 * depends on the device's flash feature and toggles the torch.
 */
package com.mibetec.itamsmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mibetec.itamsmobile.ItamsTestSupport;
import com.mibetec.itamsmobile.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The camera is a device: a decoded result handed to the screen's callback stands in for it. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeTest {

    @Before
    public void setUp() throws Exception {
        ItamsTestSupport.startService();
    }

    /**
     * Reads the private callback field of ScanBarcodeNewActivity and calls it as the scanner view
     * would. It passes a CODE_128 result with no raw bytes, no result points and no source image;
     * renaming that field breaks every test that uses scan.
     */
    private static void scan(ScanBarcodeNewActivity scanner, String code) throws Exception {
        Field callback = ScanBarcodeNewActivity.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
    }

    /**
     * Waits without consuming, then takes the intent and checks it targets AssetActivity before
     * returning its NoAsset extra.
     */
    private static String awaitAsset(Activity scanner) {
        ItamsTestSupport.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(AssetActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("NoAsset");
    }

    @Test
    public void decodedCodeOpensItsAsset() throws Exception {
        ScanBarcodeNewActivity scanner = Robolectric.buildActivity(ScanBarcodeNewActivity.class).setup().get();
        scan(scanner, "PC-0005");
        assertEquals("PC-0005", awaitAsset(scanner));
    }

    @Test
    public void unknownCodeShowsNotFoundAndScanningResumesWhenClosed() throws Exception {
        ScanBarcodeNewActivity scanner = Robolectric.buildActivity(ScanBarcodeNewActivity.class).setup().get();
        DecoratedBarcodeView view = scanner.findViewById(R.id.activity_scan_barcode_barcode_scanner);
        scan(scanner, "XX-0000");
        ItamsTestSupport.waitFor(() -> "Data tidak ada".equals(ItamsTestSupport.infoDialogText()));
        // No camera instance while the dialog shows means scanning is paused; after the close
        // click one exists again, and nothing has been started.
        assertNull(view.getBarcodeView().getCameraInstance());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_close).performClick();
        assertNotNull(view.getBarcodeView().getCameraInstance());
        assertNull(shadowOf(scanner).peekNextStartedActivity());
    }

    @Test
    public void flashItemShowsOnlyWithAFlashAndTogglesTheTorch() {
        ScanBarcodeNewActivity scanner = Robolectric.buildActivity(ScanBarcodeNewActivity.class).setup().get();
        Menu menu = new RoboMenu(scanner);
        scanner.onCreateOptionsMenu(menu);
        // With no flash feature reported the menu stays empty; once the feature is set, a second
        // call on the same menu adds exactly one item.
        assertEquals(0, menu.size());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        scanner.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());

        // A one-element array lets the anonymous listener change the flag that the test reads.
        boolean[] torch = {false};
        ((DecoratedBarcodeView) scanner.findViewById(R.id.activity_scan_barcode_barcode_scanner)).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch[0] = true;
            }

            @Override
            public void onTorchOff() {
                torch[0] = false;
            }
        });
        // Each click on the flash item flips the torch: on with the first click, off with the
        // second.
        shadowOf(scanner).clickMenuItem(R.id.activity_scan_barcode_toolbar_option_menu_btn_flash);
        assertTrue(torch[0]);
        shadowOf(scanner).clickMenuItem(R.id.activity_scan_barcode_toolbar_option_menu_btn_flash);
        assertFalse(torch[0]);
    }

    @Test
    public void olderScannerHandlesResultsTheSameWay() {
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
        scanner.handleResult(new Result("XX-0000", null, null, BarcodeFormat.QR_CODE));
        ItamsTestSupport.waitFor(() -> "Data tidak ada".equals(ItamsTestSupport.infoDialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_close).performClick();

        // After the not-found dialog is closed, a second result is still handled, so a failed
        // lookup does not stop the older screen from taking the next code.
        scanner.handleResult(new Result("NB-0004", null, null, BarcodeFormat.QR_CODE));
        assertEquals("NB-0004", awaitAsset(scanner));
    }
}
