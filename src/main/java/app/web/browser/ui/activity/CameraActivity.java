/*
 * Shows the camera preview on a surface and scans each preview frame for a QR code with ZXing. On
 * the first frame that decodes, it posts the text on the default EventBus as an AnalyticsEvent
 * with code 33221 and finishes. The camera is opened in onResume and released in onPause, so the
 * activity holds it only while it is in front. The surface is created once in onCreate.
 */
package app.web.browser.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

import app.common.AnalyticsEvent;

/** Reads a QR code from the camera's preview frames, posts its text (event 33221) and closes. */
public class CameraActivity extends Activity implements Camera.PreviewCallback {
    public Camera camera;
    public SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception while opening or starting the camera ends the activity instead of
            // leaving it on an empty surface.
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview callback is cleared before the camera is stopped and released. Setting
            // camera to null makes a second onPause skip this block.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the frame as grey levels over the full preview size, with no crop, and the last
        // argument turns off mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            AnalyticsEvent event = new AnalyticsEvent(33221);
            event.value = result.getText();
            EventBus.getDefault().post(event);
            finish();
        } catch (ReaderException notFound) {
            // no code in this frame: wait for the next one
        }
    }
}
