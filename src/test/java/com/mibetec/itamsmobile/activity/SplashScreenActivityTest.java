/*
 * Checks the splash screen's three ways out. With permissions granted and no stored user it opens
 * login after a three-second delay, and a denied permission shows a toast and finishes it.
 * Tools.getIMEI gives an empty string when phone-state access is refused.
 */
package com.mibetec.itamsmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mibetec.itamsmobile.ItamsTestSupport;
import com.mibetec.itamsmobile.ofunction.Tools;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void withPermissionsAndNoStoredUserOpensLoginAfterThreeSeconds() {
        ItamsTestSupport.grantPermissions();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // 2900 ms is short of the delay, so nothing has started; the next 200 ms bring the total
        // to 3100 ms, past three seconds, and login starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second take returns null, so exactly one activity was started, and the splash is
        // finishing itself.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceIdIsEmptyWithoutThePhoneStatePermission() {
        // As on a device, the device id can't be read without the permission.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", Tools.getIMEI(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void deniedPermissionShowsToastAndFinishes() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // Request code 1 with four permissions, only CAMERA denied; that single denial is enough
        // for the toast and the finish.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
