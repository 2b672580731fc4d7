package com.mibetec.itamsmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import itamsservice.ItamsService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the ITAMS service stand-in on a free loopback port, points the app at it, and waits for answers. */
public final class ItamsTestSupport {
    private static HttpServer server;

    private ItamsTestSupport() {
    }

    public static synchronized void startService() throws IOException, ReflectiveOperationException {
        if (server == null) {
            server = ItamsService.start(0, Paths.get("stubs/itams-service/itams-data.json"));
        }
        System.setProperty("itams.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        // A new request queue, so that no answer to an earlier test's request reaches this one.
        RequestQueue old = (RequestQueue) field(VolleyManager.class, "requestQueue").get(null);
        if (old != null) {
            old.cancelAll((RequestQueue.RequestFilter) request -> true);
            old.stop();
            field(VolleyManager.class, "requestQueue").set(null, null);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, where the service's answers are delivered, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True when every request sent through VolleyManager has been answered. */
    public static boolean allAnswered() {
        try {
            Set<?> requests = (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(field(VolleyManager.class, "requestQueue").get(null));
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the info dialog (Tools.showInfoDialog) once it shows, else null. */
    public static String infoDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_info_txt_content);
        return text == null ? null : text.getText().toString();
    }
}
