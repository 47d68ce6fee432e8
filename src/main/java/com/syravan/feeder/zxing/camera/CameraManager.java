package com.syravan.feeder.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera (android.hardware.Camera): shows its preview on the screen's surface, hands
 * single preview frames and autofocus results to a Handler, and crops frames to the framing rectangle.
 */
public final class CameraManager {

    /** Time between two autofocus runs while scanning. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    /** In the camera's own (landscape) orientation. */
    private Camera.Size previewSize;
    /** On a portrait screen the preview is shown turned by 90 degrees, and frames are turned to match. */
    private boolean portrait;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /** Passes the next preview frame (NV21) to the Handler that asked for it, once. */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera with the preview size closest to the screen, and shows the preview on
     * holder. A second call while the camera is open only moves the preview to holder.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            portrait = dm.heightPixels > dm.widthPixels;
            int longSide = Math.max(dm.widthPixels, dm.heightPixels);
            int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = parameters.getPreviewSize();
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(portrait ? 90 : 0);
            framingRect = null;
            framingRectInPreview = null;
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with arg1/arg2 the frame's width and
     * height and obj its bytes.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Focuses once; message goes to handler AUTO_FOCUS_INTERVAL_MS after the focus ends. */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /** The square the user aims the code into, in screen pixels: centred, 3/4 of the short side. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rectangle in the pixels of a frame turned as the preview is shown. */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = portrait ? previewSize.height : previewSize.width;
            int height = portrait ? previewSize.width : previewSize.height;
            Rect rect = new Rect(getFramingRect());
            rect.left = rect.left * width / dm.widthPixels;
            rect.right = rect.right * width / dm.widthPixels;
            rect.top = rect.top * height / dm.heightPixels;
            rect.bottom = rect.bottom * height / dm.heightPixels;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /** The framing rectangle's part of a preview frame, turned as the preview is shown. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (portrait) {
            // Turn the luminance plane 90 degrees clockwise; the colour planes after it are not needed.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = turned;
            int t = width;
            width = height;
            height = t;
        }
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
