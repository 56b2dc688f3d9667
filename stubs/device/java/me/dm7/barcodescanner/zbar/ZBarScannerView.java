/*
 * Stand-in for the zbar scanner view under Robolectric, where the camera is a device and zbar's
 * native decoder cannot load: it takes the view's place in the tests and the launch (test class
 * path only; the app's build keeps the library's view). The host "scans" a text with scan(), which
 * hands it to the result handler of the view whose camera runs, as the real view does with each
 * decoded frame, and stops the preview until resumeCameraPreview.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {
    private static ZBarScannerView previewing;
    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        previewing = this;
    }

    public void stopCamera() {
        if (previewing == this) {
            previewing = null;
        }
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = this;
    }

    /** The camera sees a QR code with this text; false when no scanner's camera runs. */
    public static boolean scan(String text) {
        ZBarScannerView view = previewing;
        if (view == null || view.resultHandler == null || !view.formats.contains(BarcodeFormat.QRCODE)) {
            return false;
        }
        previewing = null;
        Result result = new Result();
        result.setContents(text);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        view.resultHandler.handleResult(result);
        return true;
    }
}
