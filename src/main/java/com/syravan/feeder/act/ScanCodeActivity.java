/*
 * Runs a barcode scanner screen. After camera permission is granted it builds the capture layout,
 * opens the camera once the preview surface exists, and passes decoded results to handleDecode.
 * handleDecode beeps and vibrates, shows the text in a toast, and asks ApiClient for product info.
 * On status "1" a confirm dialog lets the user send the product's brew temperature to the BLE
 * device, then checks the stored warm temperature and shows the result; on any other status,
 * MilkSearchActivity opens. The camera is released in onPause and rebuilt on every onResume, while
 * the beep player lives until onDestroy.
 */
package com.syravan.feeder.act;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.galridor.common.IconToast;
import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.net.ApiClient;
import com.syravan.feeder.zxing.camera.CameraManager;
import com.syravan.feeder.zxing.decoding.CaptureActivityHandler;
import com.syravan.feeder.zxing.decoding.InactivityTimer;
import com.syravan.feeder.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class ScanCodeActivity extends BleBaseActivity {
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Decided each time startCamera runs: false unless the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;

    SurfaceView previewView;
    SurfaceHolder surfaceHolder;
    BaseDialog loadingDialog;
    /**
     * startCamera sets this to false just before testing it, so the camera is always opened from
     * surfaceCreated, after the surface exists.
     */
    private boolean surfaceReady;
    /**
     * Target brew temperature in whole degrees, kept as a field so the delayed check can compare
     * against it.
     */
    int targetTemp;

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            // The camera driver is given this holder, so opening waits for the surface to be
            // created.
            initCamera(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("lx", "surfaceDestroyed");
            surfaceReady = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, because onPause releases the camera and the scanner must be set up
        // again.
        checkCameraPermission();
    }

    private void checkCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};

        // When checkPermissions returns true the camera starts at once; otherwise startCamera runs
        // later from onPermissionsGranted.
        if (checkPermissions(permissions, getString(R.string.per_camera), "PERMISSION_CAMERA"))
            startCamera();
    }

    private void startCamera() {
        Log.d("lx", "startCamera");
        // Setting the layout again on each start gives fresh view references for the viewfinder
        // and preview.
        setContentView(R.layout.activity_capture);
        viewfinderView = findViewById(R.id.viewfinder_view);
        previewView = findViewById(R.id.preview_view);
        previewView.setVisibility(View.VISIBLE);
        // Must run before CameraManager.get() is used in initCamera and releaseCamera.
        CameraManager.init(getApplication());

        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);

        surfaceHolder = previewView.getHolder();
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn off the beep; vibration stays on in every mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        initBeepPlayer();
        vibrate = true;
    }

    private void releaseCamera() {
        // Steps run in order: stop the decode handler, close the driver, shut down the timer, hide
        // the preview. An exception stops the remaining steps and is only printed, which also
        // covers a pause before startCamera has set these fields.
        try {
            Log.d("lx", "clean");

            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            CameraManager.get().closeDriver();
            inactivityTimer.shutdown();
            previewView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseBeepPlayer() {
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * The finished flag checked under the lock makes sure the dialog button and the 3-second timer
     * open MilkSearchActivity only once.
     */
    private synchronized void openMilkSearch() {
        if (!finished) {
            finished = true;
            startActivity(new Intent(this, MilkSearchActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lx", "onPause");
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBeepPlayer();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        Log.d("lx", "initCamera " + surfaceReady);

        // a failure to open the camera is ignored; the decode handler is still created
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
        } catch (RuntimeException e) {
        }
        // Decoded results come back through this listener to handleDecode.
        captureHandler = new CaptureActivityHandler(this, viewfinderView, decodeFormats, characterSet);
        captureHandler.setDecodeListener(new CaptureActivityHandler.DecodeListener() {
            @Override
            public void onDecode(Result result, Bitmap bitmap) {
                handleDecode(result, bitmap);
            }
        });
    }

    Handler handler = new Handler();
    boolean finished = false;

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each beep so the next start plays the sound from the beginning.
            mp.seekTo(0);
        }
    };

    private void initBeepPlayer() {
        // Built only when beeps are allowed and no player exists yet; an IOException leaves
        // beepPlayer null, so later scans skip the sound but still vibrate.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds per scan.
            vibrator.vibrate(200);
        }
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        final String barcodeContent = rawResult.getText();
        playBeepAndVibrate();
        Toast.makeText(this, barcodeContent, Toast.LENGTH_SHORT).show();

        // The callback's data is cast to String and handed on with the status to
        // handleProductInfo.
        ApiClient.getInstance().getMilkInfo(barcodeContent, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String status, Object data) {
                handleProductInfo(status, (String) data);
            }
        });
    }

    public void handleProductInfo(String errorId, String data) {
        try {
            // Only status "1" counts as success. If a listed key is missing, getString throws, and
            // the catch below shows the check_fail toast.
            if (errorId.equals("1")) {
                JSONObject info = new JSONObject(data);
                final String id = info.getString("mpiID");
                final String barcode = info.getString("barcode");

                String brand = info.getString("brand");
                String segment = info.getString("segment");
                String category = info.getString("category");
                final String brewTemp = info.getString("brewTemp");
                String specification = info.getString("specification");
                String capacity = info.getString("capacity");
                String description = info.getString("description");
                // The dialog text is the brand, then the segment with its suffix string, then the
                // brew temperature prompt.
                String content = brand + "\n" + segment + getString(R.string.segment) + "\n"
                        + getString(R.string.set_brewingTemp);

                BaseDialog mDialog = new CommonDialog();
                mDialog.showConfirmDialog(this, R.drawable.ask, content);
                mDialog.setOnConfirmListener(new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        // The temperature is sent only when the BLE service is connected;
                        // otherwise a not-connected toast appears.
                        if (bleService.isConnected()) {
                            loadingDialog = new CommonDialog();
                            loadingDialog.showLoading(ScanCodeActivity.this, getResources().getString(R.string.watting));
                            // An empty or null brewTemp, or one that is no whole number, falls
                            // back to 40. The value is sent in hex: "45" becomes 45, sent as "2d".
                            try {
                                targetTemp = brewTemp != null && !brewTemp.equals("") ? Integer.parseInt(brewTemp) : 40;
                            } catch (NumberFormatException e) {
                                targetTemp = 40;
                            }
                            bleService.sendCommand("1001", new String[]{Integer.toHexString(targetTemp)});
                            // request the device status, then compare the stored warm temperature with the target
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bleService.sendCommand("14", new String[]{});
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored value must equal ten times the target:
                                            // for a target of 45, only a stored 450 counts as
                                            // success.
                                            boolean success = PrefUtils.getInt(ScanCodeActivity.this, "WARM_TEMP_F") == targetTemp * 10;
                                            // A screen closed meanwhile shows no result.
                                            if (!isFinishing()) {
                                                showResult(success);
                                            }
                                        }
                                    }, 400);
                                }
                            }, 600);
                        } else
                            IconToast.show(ScanCodeActivity.this, R.drawable.please, getString(R.string.not_connected));
                        // The barcode is uploaded on every confirm, whether or not the device is
                        // connected, and the response is ignored.
                        ApiClient.getInstance().uploadMilkBarcode(barcode, new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String status, Object data) {
                            }
                        });
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });
            } else {
                BaseDialog mDialog = new CommonDialog();
                mDialog.showDialog(this, R.drawable.fail, getResources().getString(R.string.check_fail), new String[0]);
                mDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(View view) {
                        openMilkSearch();
                    }
                });

                // If the user does not tap the failure dialog, the search screen opens after 3000
                // ms anyway.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        openMilkSearch();
                    }
                }, 3000);
            }
        } catch (Exception ex) {
            // Any exception here, such as malformed JSON or a null status, shows the check_fail
            // toast.
            IconToast.show(this, 0, getResources().getString(R.string.check_fail));
            ex.printStackTrace();
        }
    }

    /**
     * loadingDialog is always set in the confirm path before the checks are posted, so it exists
     * when this runs. On success, the dialog's button closes the screen. On failure, only a toast
     * is shown, and the scanner screen stays open.
     */
    private void showResult(boolean success) {

        if (success) {
            loadingDialog.dismiss();
            BaseDialog mDialog = new CommonDialog();
            mDialog.showDialog(this, R.drawable.success, getResources().getString(R.string.set_ok), new String[0]);
            mDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            loadingDialog.dismiss();
            IconToast.show(this, R.drawable.fail, getResources().getString(R.string.set_fail));
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        super.onPermissionsGranted(permissions);
        startCamera();
    }

    @Override
    public void onPermissionsDenied(String[] permissions) {
        // A denial is only passed on to the base class, so the camera stays off until the next
        // resume checks the permission again.
        super.onPermissionsDenied(permissions);
    }
}
