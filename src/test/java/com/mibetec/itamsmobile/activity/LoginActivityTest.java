/*
 * Drives the sign-in screen through its fields and button and checks what each outcome leaves
 * behind: field errors, an info dialog, a progress dialog, started activities and stored user
 * rows. Each test starts the service through ItamsTestSupport, builds a fresh LoginActivity and
 * signs in with signIn. It then waits on a condition before asserting, because the answer arrives
 * after the click returns. The last test also starts the splash screen to show that a stored user
 * changes where the app opens.
 */
package com.mibetec.itamsmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.mibetec.itamsmobile.ItamsTestSupport;
import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodel.UtilUserMdl;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        ItamsTestSupport.startService();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Each call overwrites both fields before clicking, so a test can sign in again with other
     * values on the same screen.
     */
    private void signIn(String userId, String password) {
        ((EditText) login.findViewById(R.id.activity_login_txt_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.activity_login_txt_password)).setText(password);
        login.findViewById(R.id.activity_login_btn_login).performClick();
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        signIn("", "");
        assertEquals("User ID belum diisi", ((TextInputLayout) login.findViewById(R.id.activity_login_input_layout_user_id)).getError());

        // With only the user ID filled, its earlier error must clear while the password error
        // appears, so errors are set per field on every click.
        signIn("budi", "");
        assertNull(((TextInputLayout) login.findViewById(R.id.activity_login_input_layout_user_id)).getError());
        assertEquals("Password belum diisi", ((TextInputLayout) login.findViewById(R.id.activity_login_input_layout_password)).getError());
        // No dialog at all means no progress dialog opened, so neither empty case sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        signIn("budi", "salah");
        ItamsTestSupport.waitFor(() -> ItamsTestSupport.infoDialogText() != null);

        assertEquals("User ID atau password salah", ItamsTestSupport.infoDialogText());
        // A refused sign-in stores no user row and starts no activity.
        assertEquals(0, UtilUserMdl.count(UtilUserMdl.class));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedRequestClosesTheProgress() {
        // Moves requests off the /api/ path of the configured URL so the sign-in request fails
        // instead of getting an answer.
        System.setProperty("itams.url", System.getProperty("itams.url").replace("/api/", "/nothing-here/"));
        signIn("budi", "rahasia123");
        // Read right after the click, before the request returns, so the progress dialog must
        // already be showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        ItamsTestSupport.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UtilUserMdl.getData());
    }

    @Test
    public void signInStoresTheUserOnceAndOpensMain() throws Exception {
        signIn("budi", "rahasia123");
        // peek waits without taking the intent, so the get on the next line still finds it.
        ItamsTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        UtilUserMdl user = UtilUserMdl.getData();
        assertEquals("budi", user.KodePemakai);
        assertEquals("Budi Santoso", user.NamaPemakai);
        assertEquals("K001", user.KodeKaryawan);
        assertEquals(90, user.SandiKadaluarsa);
        assertEquals(true, user.Aktif);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-05 09:30"), user.SandiDiubah);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-02 08:15"), user.SalahWaktu);

        // The first intent was already taken, so this wait ends only on the start from the second
        // sign-in; the count of one then shows the same user is not stored twice.
        signIn("budi", "rahasia123");
        ItamsTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(1, UtilUserMdl.count(UtilUserMdl.class));

        // The next start goes straight to the main screen.
        ItamsTestSupport.grantPermissions();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds of idle main looper covers the splash delay; SplashScreenActivityTest
        // shows nothing starts by 2900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
