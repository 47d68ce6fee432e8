package com.syravan.feeder.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.syravan.feeder.act.MipcaActivityCapture;
import com.syravan.feeder.zxing.camera.CameraManager;
import com.syravan.feeder.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan for a scan screen: starts the preview and hands preview frames one at a time to
 * a decode thread that reads them with zxing's MultiFormatReader. A frame without a code asks for
 * the next frame; a code goes to the decode listener (MipcaActivityCapture's handleDecode) and
 * ends the scan.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    private final ViewfinderView viewfinderView;
    private DecodeListener decodeListener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean scanning;

    public interface DecodeListener {
        void onDecode(Result result, Bitmap barcode);
    }

    public CaptureActivityHandler(final MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this(activity, activity.getViewfinderView(), decodeFormats, characterSet);
        setDecodeListener(new DecodeListener() {
            @Override
            public void onDecode(Result result, Bitmap barcode) {
                activity.handleDecode(result, barcode);
            }
        });
    }

    /**
     * @param decodeFormats the formats to look for; null or empty for all of them
     * @param characterSet the text encoding of the codes; null to let zxing guess
     */
    public CaptureActivityHandler(Activity activity, final ViewfinderView viewfinderView,
            Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.viewfinderView = viewfinderView;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinderView.addPossibleResultPoint(point);
            }
        });
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        viewfinderView.drawViewfinder();
    }

    public void setDecodeListener(DecodeListener listener) {
        decodeListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again for as long as frames are being scanned.
                if (scanning) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                scanning = false;
                Pair<Result, Bitmap> decoded = (Pair<Result, Bitmap>) message.obj;
                decodeListener.onDecode(decoded.first, decoded.second);
                break;
            case DECODE_FAILED:
                // No code in that frame: decode the next one.
                if (scanning) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    /** Stops the preview and waits for the decode thread to end. */
    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // The thread ends on its own once its current frame is done.
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** Runs on the decode thread; the outcome goes back to this handler. */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(DECODE_SUCCEEDED, Pair.create(result, barcode)).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }
}
