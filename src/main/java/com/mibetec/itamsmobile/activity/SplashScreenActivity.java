/*
 * Shows the splash layout, makes sure four runtime permissions (phone state, internet, camera,
 * external storage) are granted, then after three seconds moves on to the main screen when stored
 * user data exists or to the login screen otherwise. The check runs in onCreate and again in
 * onRestart; when it fails the permissions are requested and the answer comes back through
 * onRequestPermissionsResult. That callback moves on only when all four are granted, and otherwise
 * shows a toast and closes the activity. Both next screens receive a "CallFrom" extra naming this
 * activity.
 */
package com.mibetec.itamsmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodel.UtilUserMdl;

public class SplashScreenActivity extends Activity {

    /**
     * Request code shared by requestPermission and onRequestPermissionsResult; the result is
     * handled only when the codes match.
     */
    private static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        if(checkPermission()){
            callNextActivity();
        }
        else{
            requestPermission();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onCreate has made the first check; the check is repeated whenever the screen becomes
        // visible again, for example after the permissions were changed in the settings.
        if(checkPermission()){
            callNextActivity();
        }
        else{
            requestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCode:
                // An empty result array is skipped, so the splash simply stays shown until the
                // next check. Indexes 0 to 3 follow the order of the array built in
                // requestPermission.
                if (grantResults.length > 0) {
                    boolean TelephoneStatePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean InternetPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean ExternalStoragePermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    // A single denied permission finishes the activity after the toast.
                    if (TelephoneStatePermission && InternetPermission && CameraPermission && ExternalStoragePermission) {
                        callNextActivity();
                    } else {
                        Toast.makeText(SplashScreenActivity.this,"Permission Denied",Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
        }
    }


    private void requestPermission() {

        // The order of this array sets the order of grantResults, so changing it means changing
        // the indexes read in onRequestPermissionsResult too.
        ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[] {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.INTERNET, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * True only when each of the four permissions reports PERMISSION_GRANTED; one missing grant
     * makes it false.
     */
    public boolean checkPermission() {

        int ReadTelephoneStatePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
        int InternetPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
        int CameraPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int ExternalStoragePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return ReadTelephoneStatePermissionResult == PackageManager.PERMISSION_GRANTED &&
                InternetPermissionResult == PackageManager.PERMISSION_GRANTED &&
                CameraPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ExternalStoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The user data check runs now, not when the delay ends; finish() after startActivity takes
     * the splash off the back stack, so Back does not return to it.
     */
    public void callNextActivity(){
        if(UtilUserMdl.getData() != null){
            // A Handler made with no argument posts to the current thread's looper, here the main
            // thread, so the runnable may start activities.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CallFrom", "SplashScreenActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
        else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CallFrom", "SplashScreenActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
    }


}
