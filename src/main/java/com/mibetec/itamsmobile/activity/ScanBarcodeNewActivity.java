/*
 * Scans barcodes continuously through the camera view, looks up each decoded text as an asset
 * number on the web service, and opens the asset screen when the service finds it. On each result
 * the scanner is paused, so only one lookup runs at a time. Scanning restarts when the request
 * fails, or through the runnable handed to the info dialog when no data comes back. The torch
 * toggle is offered in the menu only on devices with a camera flash, and the scanner view follows
 * the activity's own resume and pause.
 */
package com.mibetec.itamsmobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanBarcodeNewActivity extends AppCompatActivity {

    ProgressDialog progress;

    DecoratedBarcodeView barcodeScannerView;
    /**
     * Torch state as this screen set it; starts false (torch off) and flips on each tap of the
     * flash menu item.
     */
    private Boolean btnFlashClicked = false;


    /**
     * Invoked by the scanner for each decoded barcode while continuous decoding is active; the raw
     * decoded text is passed on unchanged as the asset number.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            getAsset(result.getText());
        }

        // Candidate points are ignored, so the viewfinder gets no extra marks from this callback.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.activity_scan_barcode_barcode_scanner);
        // Applies any scan options carried by the intent that launched this activity before
        // decoding starts.
        barcodeScannerView.initializeFromIntent(getIntent());
        // Continuous mode keeps delivering results until the view is paused, which is why getAsset
        // pauses it itself.
        barcodeScannerView.decodeContinuous(callback);

        if(getSupportActionBar() != null){
            Tools.setActionBar(getSupportActionBar());
        }

        // Not cancelable, so the user cannot dismiss it while a lookup is running; both request
        // callbacks dismiss it.
        progress = new ProgressDialog(ScanBarcodeNewActivity.this, R.style.MyAlertDialogStyle);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Without a flash the menu stays empty, so the flash item id never reaches
        // onOptionsItemSelected on such devices.
        if(hasFlash()){
            inflater.inflate(R.menu.activity_scan_barcode_toolbar_option_menu, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.activity_scan_barcode_toolbar_option_menu_btn_flash) {
            // Example: first tap turns the torch on and sets the flag to true, second tap turns it
            // off and sets it back to false.
            if(!btnFlashClicked){
                barcodeScannerView.setTorchOn();
                btnFlashClicked = true;
            }
            else {
                barcodeScannerView.setTorchOff();
                btnFlashClicked = false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview runs only between onResume and onPause, so coming back from
        // AssetActivity restarts scanning here.
        barcodeScannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }


    private boolean hasFlash(){
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * Pausing first stops further decodes from starting overlapping lookups while this request is
     * in flight.
     */
    private void getAsset(String NoAsset){
        barcodeScannerView.pause();

        progress.show();
        VolleyManager volleyManager = VolleyManager.getInstance(ScanBarcodeNewActivity.this);
        // Uri.encode escapes characters such as spaces or '&' in the scanned text so they cannot
        // break the query string.
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetAsset?NoAsset=" + Uri.encode(NoAsset));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                progress.dismiss();

                if(Tools.checkIfSuccess(jsonObject)){
                    // The "dictionary" object of the response becomes a map, and the asset number
                    // passed on is read from that map rather than from the scanned text.
                    HashMap<String,Object> data = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(jsonObject,"dictionary"), new TypeToken<HashMap<String, Object>>(){}.getType());

                    Intent intent = new Intent(ScanBarcodeNewActivity.this, AssetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NoAsset", data.get("NoAsset").toString());
                    intent.putExtras(bundle);
                    // The scanner stays paused here; the pause and resume of this activity around
                    // AssetActivity restarts it.
                    startActivity(intent);
                }
                else {
                    // Resuming is put in a runnable so scanning restarts through the info dialog
                    // instead of right away.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            barcodeScannerView.resume();
                        }
                    };
                    Tools.showInfoDialog(ScanBarcodeNewActivity.this, "Data tidak ada", r);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {}

            @Override
            public void onRequestFail(Error error) {
                // On failure no message is shown; the progress is hidden and scanning restarts at
                // once.
                progress.dismiss();
                barcodeScannerView.resume();
            }
        });
    }


}
