/*
 * Scans a barcode with the camera and treats its text as an asset number. The ZXing scanner view
 * fills the screen. The camera starts in onResume, with this activity as the result handler, and
 * stops in onPause; a toolbar item toggles the flash. Each decoded result is sent to GetAsset. A
 * found asset opens AssetActivity with the server's NoAsset. A not-found reply or a failed request
 * resumes the camera preview so another code can be scanned.
 */
package com.mibetec.itamsmobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanBarcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * Local copy of the flash state; it starts off, flips on each toolbar tap, and is passed to
     * the scanner.
     */
    private Boolean btnFlashClicked = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        if (getSupportActionBar() != null) {
            Tools.setActionBar(getSupportActionBar());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_scan_barcode_toolbar_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.activity_scan_barcode_toolbar_option_menu_btn_flash:
                btnFlashClicked = !btnFlashClicked;
                mScannerView.setFlash(btnFlashClicked);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
        mScannerView.setAutoFocus(true);
        mScannerView.setLaserColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        getAsset(rawResult.getText());
    }


    /**
     * No progress dialog is shown here; the paused preview keeps new scans from starting while the
     * request runs.
     */
    private void getAsset(String NoAsset) {
        VolleyManager oVolleyManager = VolleyManager.getInstance(this);
        oVolleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetAsset?NoAsset=" + Uri.encode(NoAsset));
        oVolleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject oJSONObject) {
                if (Tools.checkIfSuccess(oJSONObject)) {
                    // As in MainActivity, the NoAsset value comes from the reply's "dictionary",
                    // not from the scanned text.
                    HashMap<String, Object> oMap = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(oJSONObject, "dictionary"), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    Intent intent = new Intent(ScanBarcodeActivity.this, AssetActivity.class);
                    Bundle b = new Bundle();
                    b.putString("NoAsset", oMap.get("NoAsset").toString());
                    intent.putExtras(b); //Put your id to your next Intent
                    startActivity(intent);
                } else {
                    // The preview resume is wrapped in a runnable and handed to the info dialog
                    // instead of being called directly.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            mScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                        }
                    };
                    Tools.showInfoDialog(ScanBarcodeActivity.this, "Data tidak ada",runnable);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray oJSONArray) {
            }

            @Override
            public void onRequestFail(Error error) {
                // A failed request resumes scanning right away, with no message.
                mScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
            }
        });
    }
}
