/*
 * Home screen for opening an asset. The asset number can be typed (forced to upper case), scanned
 * through ScanBarcodeNewActivity, or picked from a lookup list served by GetLookupAsset. A typed
 * number is first checked against the GetAsset endpoint. For a found asset, the "NoAsset" value
 * from the reply's "dictionary" is passed to AssetActivity. The options menu either shows an About
 * dialog with the version name, or logs out by deleting the stored UtilUserMdl and opening
 * LoginActivity. Back asks before finishing the app's activities.
 */
package com.mibetec.itamsmobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodel.UtilUserMdl;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.Lookup;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    LinearLayout btnScanBarcode;
    AppCompatButton btnSearchBySerialNo, btnSubmit;
    private AppCompatEditText txtNoAsset;
    private TextView txtNoAssetValidasi;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A custom title view replaces the default title; this is skipped when the theme gives no
        // action bar.
        ActionBar oActionBar = getSupportActionBar();
        View oViewActionBar = getLayoutInflater().inflate(R.layout.activity_main_title, null);
        // The view was inflated with no parent, so its XML layout params are dropped. These
        // explicit params center it at wrap-content width and full bar height.
        ActionBar.LayoutParams oLayoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (oActionBar != null) {
            oActionBar.setCustomView(oViewActionBar, oLayoutParams);
            oActionBar.setDisplayShowCustomEnabled(true);
            oActionBar.setDisplayShowTitleEnabled(false);
        }
        initControl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_popup_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.activity_main_popup_menu_item_about) {
            // A title-less dialog built from dialog_about. Cancel is turned off, so only its close
            // button dismisses it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_about);
            dialog.setCancelable(false);
            TextView txtVersiPerusahaan = dialog.findViewById(R.id.dialog_about_txt_versi);
            String versiPerusahaan = Tools.getVersionName(MainActivity.this);
            txtVersiPerusahaan.setText(versiPerusahaan);
            AppCompatButton btnClose = dialog.findViewById(R.id.dialog_about_btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // Widened to full screen width once shown; the height still follows the content.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } else if (id == R.id.activity_main_popup_menu_item_logout) {
            // Logout needs a stored user; when none exists, the item does nothing.
            UtilUserMdl oUtilUserMdl = UtilUserMdl.getData();
            if (oUtilUserMdl != null) {
                oUtilUserMdl.delete();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }
        // Both menu branches still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Apakah anda yakin keluar dari aplikasi ini?").setPositiveButton("YA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stop the activity
                finishAffinity();
            }
        }).setNegativeButton("TIDAK", null).show();
    }

    private void initControl() {
        btnScanBarcode = (LinearLayout) findViewById(R.id.activity_main_btn_scan_barcode);
        txtNoAsset = (AppCompatEditText) findViewById(R.id.activity_main_txt_no_asset);
        txtNoAssetValidasi = (TextView) findViewById(R.id.activity_main_txt_no_asset_validasi);
        btnSubmit = (AppCompatButton) findViewById(R.id.activity_login_btn_submit);
        btnSearchBySerialNo = (AppCompatButton) findViewById(R.id.activity_login_btn_search_by_serial_no);

        txtNoAsset.addTextChangedListener(new MyTextWatcher(txtNoAsset));
        // AllCaps upper-cases characters as they are entered, so the number sent to the server is
        // upper case.
        txtNoAsset.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        btnScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanBarcodeNewActivity.class);
                startActivity(intent);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateNoAsset()) {
                    return;
                }
                getAsset(txtNoAsset.getText().toString().trim());
            }
        });

        btnSearchBySerialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookupAsset();
            }
        });
    }

    /**
     * Shows or hides a separate validation label instead of an input-layout error. Returns false
     * and focuses the field when it is empty.
     */
    private boolean validateNoAsset() {
        if (Tools.isNullOrEmpty(txtNoAsset)) {
            txtNoAssetValidasi.setVisibility(View.VISIBLE);
            Tools.requestFocus(this, txtNoAsset);
            return false;
        } else {
            txtNoAssetValidasi.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Uri.encode escapes the number so spaces or '&' cannot break the query string; for example,
     * "AB 1" is sent as "AB%201".
     */
    private void getAsset(String NoAsset) {
        progress.show();
        VolleyManager oVolleyManager = VolleyManager.getInstance(this);
        oVolleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetAsset?NoAsset=" + Uri.encode(NoAsset));
        oVolleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject oJSONObject) {
                progress.hide();
                if (Tools.checkIfSuccess(oJSONObject)) {
                    // The reply's "dictionary" object is read as a generic map. Its NoAsset value,
                    // not the typed text, is forwarded to AssetActivity.
                    HashMap<String, Object> oMap = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(oJSONObject, "dictionary"), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    Intent intent = new Intent(MainActivity.this, AssetActivity.class);
                    Bundle b = new Bundle();
                    b.putString("NoAsset", oMap.get("NoAsset").toString());
                    intent.putExtras(b); //Put your id to your next Intent
                    startActivity(intent);
                } else {
                    // Any unsuccessful reply shows this fixed message; the server's own message is
                    // not used here.
                    Tools.showInfoDialog(MainActivity.this, "Data tidak ada",false);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray oJSONArray) {
            }

            // A failed request only hides the progress dialog; no message is shown.
            @Override
            public void onRequestFail(Error error) {
                progress.hide();
            }
        });
    }

    private void lookupAsset() {
        // The runnable reads oLookup.oMap, so the same instance passed to showLookup is used after
        // a row is picked.
        final Lookup oLookup = new Lookup();
        Tools.showLookup(MainActivity.this, oLookup, new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, AssetActivity.class);
                Bundle b = new Bundle();
                b.putString("NoAsset", oLookup.oMap.get("NoAsset").toString());
                intent.putExtras(b); //Put your id to your next Intent
                startActivity(intent);
            }
        }, "NoAsset", "Nama", GlobalModel.WebServiceURL() + "GetLookupAsset");
    }

    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Only the asset number field is watched, so this switch has a single case.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.activity_main_txt_no_asset:
                    validateNoAsset();
                    break;
            }
        }
    }
}
