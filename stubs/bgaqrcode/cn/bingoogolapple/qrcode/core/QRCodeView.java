/*
 * Keeps only flags for camera, spotting and flashlight and never opens a camera, unlike
 * BGAQRCode's QRCodeView. Of the Delegate callbacks, only onScanQRCodeSuccess can ever fire here,
 * through deliver. The brightness-change and camera-open-error callbacks that the library raises
 * never come.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGAQRCode's QRCodeView, the camera scanning view. No camera runs here: the view
 * records what it was asked (calls()) and a test or person hands it a code with deliver(String),
 * which reaches the delegate only while the camera is on and spotting, as a real scan would.
 */
public class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final List<String> calls = new ArrayList<>();
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        calls.add("setDelegate");
        this.delegate = delegate;
    }

    public void startCamera() {
        calls.add("startCamera");
        cameraOn = true;
    }

    public void stopCamera() {
        calls.add("stopCamera");
        cameraOn = false;
        spotting = false;
        flashlightOn = false;
    }

    public void startSpotAndShowRect() {
        calls.add("startSpotAndShowRect");
        spotting = true;
    }

    public void stopSpotAndHiddenRect() {
        calls.add("stopSpotAndHiddenRect");
        spotting = false;
    }

    public void openFlashlight() {
        calls.add("openFlashlight");
        flashlightOn = true;
    }

    public void closeFlashlight() {
        calls.add("closeFlashlight");
        flashlightOn = false;
    }

    /** The methods called on this view so far, in order. */
    public List<String> calls() {
        return calls;
    }

    public boolean isScanning() {
        return cameraOn && spotting;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    /**
     * Delivers a scanned code to the delegate, as the camera would on reading one.
     *
     * @return false (and nothing delivered) when the view is not scanning or has no delegate
     */
    public boolean deliver(String code) {
        calls.add("deliver:" + code);
        if (!isScanning() || delegate == null) return false;
        delegate.onScanQRCodeSuccess(code);
        return true;
    }
}
