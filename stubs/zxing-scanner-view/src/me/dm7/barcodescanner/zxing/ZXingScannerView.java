// Stand-in for me.dm7.barcodescanner:zxing's camera scanner view, which no registry serves (see README).
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.Result;

/**
 * Plain stand-in for the camera scanner view of ScanBarcodeActivity. It has no camera, so the camera
 * calls do nothing; a decoded result handed to the activity's handleResult takes the camera's place.
 */
public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setLaserColor(int laserColor) {
    }

    public void setFlash(boolean flash) {
    }

    /** Scanning goes on after a result: the handler is taken again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
