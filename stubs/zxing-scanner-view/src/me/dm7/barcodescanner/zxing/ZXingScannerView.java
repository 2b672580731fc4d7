package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.Result;

/**
 * Stand-in for the camera scanner view of me.dm7.barcodescanner:zxing, which no registry serves.
 * It has no camera: it only keeps the state that ScanBarcodeActivity sets, and a decoded result
 * is handed to the activity's handleResult in its place.
 */
public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean autoFocus;
    private boolean flash;
    private int laserColor;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setLaserColor(int laserColor) {
        this.laserColor = laserColor;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    /** Scanning goes on after a result: the handler is taken again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
