/*
 * Signs a user in. Once both fields pass their non-empty checks, it posts the trimmed user ID and
 * an MD5 hash of the trimmed password as JSON to the LoginAPI endpoint through VolleyManager. On a
 * success reply, the returned JSON is converted to UtilUserMdl, all stored user rows are deleted,
 * this user is saved, and MainActivity starts. Otherwise the server's "message" is shown. A shared
 * text watcher re-runs the matching check on every edit. Back asks for confirmation before
 * finishing this activity and the ones below it with the same affinity.
 */
package com.mibetec.itamsmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodel.UtilUserMdl;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Made visible again after a failed or rejected login; nothing in this file hides it.
     */
    LinearLayout llAllview;
    private TextInputLayout inputLayoutUserID, inputLayoutPassword;
    private AppCompatEditText txtUserID, txtPassword;
    AppCompatButton btnLogin;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initControl();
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
        llAllview = findViewById(R.id.activity_login_allview);
        inputLayoutUserID = findViewById(R.id.activity_login_input_layout_user_id);
        inputLayoutPassword = findViewById(R.id.activity_login_input_layout_password);
        txtUserID = findViewById(R.id.activity_login_txt_user_id);
        txtPassword = findViewById(R.id.activity_login_txt_password);
        btnLogin = findViewById(R.id.activity_login_btn_login);
        // Indeterminate and not cancelable, so it stays up until a reply or failure callback
        // dismisses it.
        progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        txtUserID.addTextChangedListener(new MyTextWatcher(txtUserID));
        txtPassword.addTextChangedListener(new MyTextWatcher(txtPassword));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID is checked first and returns early, so only one field's error is
                // shown and focused at a time.
                if (!validateUserID()) {
                    return;
                }
                if (!validatePassword()) {
                    return;
                }
                login();
            }
        });
    }

    /**
     * When the field is empty, shows an inline error and moves focus to it. Otherwise it disables
     * the error. Returns whether the field may be submitted.
     */
    private boolean validateUserID() {
        if (Tools.isNullOrEmpty(txtUserID)) {
            inputLayoutUserID.setError("User ID belum diisi");
            Tools.requestFocus(this, txtUserID);
            return false;
        } else {
            inputLayoutUserID.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePassword() {
        if (Tools.isNullOrEmpty(txtPassword)) {
            inputLayoutPassword.setError("Password belum diisi");
            Tools.requestFocus(this, txtPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }
        return true;
    }

    private void login() {
        progress.show();
        // The array alternates keys and values: "UserID", its trimmed text, "Password", then the
        // MD5 hash of the trimmed password.
        JSONObject oJSONObject = ModelConverter.StringMapToJSONObject(new String[]{"UserID", txtUserID.getText().toString().trim(),
                "Password", Tools.getMd5Hash(txtPassword.getText().toString().trim())});
        VolleyManager oVolleyManager = VolleyManager.getInstance(getApplicationContext());
        oVolleyManager.executePostRequest(oJSONObject, GlobalModel.WebServiceURL() + "LoginAPI");
        oVolleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject oJSONObject) {
                progress.dismiss();
                if (Tools.checkIfSuccess(oJSONObject)) {
                    UtilUserMdl oUtilUserMdl = ModelConverter.JsonToModel(oJSONObject, UtilUserMdl.class);
                    // Deleting every stored user before saving leaves only this login's user in
                    // the table.
                    UtilUserMdl.deleteAll(UtilUserMdl.class);

                    oUtilUserMdl.save();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    llAllview.setVisibility(View.VISIBLE);
                    // A rejected login shows the text of the reply's "message" field rather than a
                    // fixed message.
                    Tools.showInfoDialog(LoginActivity.this, Tools.getStringFromJSON(oJSONObject, "message"), false);
                }
            }

            // Login replies are handled only as a JSON object; an array reply is ignored.
            @Override
            public void onRequestSuccess(JSONArray oJSONArray) {
            }

            // Only restores the form and removes the progress dialog; no message is shown.
            @Override
            public void onRequestFail(Error error) {
                llAllview.setVisibility(View.VISIBLE);
                progress.dismiss();
            }
        });
    }


    /**
     * One watcher class serves both fields and picks the check by the id of the view it was built
     * with.
     */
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
         * Runs on every edit, so an error appears as soon as a field is emptied and clears once it
         * has text again.
         */
        public void afterTextChanged(Editable editable) {
            int i = view.getId();
            if (i == R.id.activity_login_txt_user_id) {
                validateUserID();
            } else if (i == R.id.activity_login_txt_password) {
                validatePassword();
            }
        }
    }
}
