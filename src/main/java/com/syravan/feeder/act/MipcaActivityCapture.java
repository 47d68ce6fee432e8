/*
 * Drives a barcode-scanning screen. Each resume checks the camera permission and then rebuilds the
 * capture layout; the camera opens through CameraManager once the preview surface exists, and
 * decoding is handed to a CaptureActivityHandler, with handleDecode receiving each decoded result.
 * That code is looked up with CloudDao. A successful lookup offers to send the advised brewing
 * temperature to the device over BLE, read it back after short delays, and compare it with a
 * stored value. The fields hasSurface, handler and inactivityTimer are shared by the surface
 * callbacks, startCamera, reStartCamera and clean; clean runs on pause and releases the camera.
 */
package com.syravan.feeder.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.CommandType;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.zxing.camera.CameraManager;
import com.syravan.feeder.zxing.decoding.CaptureActivityHandler;
import com.syravan.feeder.zxing.decoding.InactivityTimer;
import com.syravan.feeder.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Scans a milk powder barcode and sets the brewing temperature
 */
public class MipcaActivityCapture extends BleBaseActivity implements SurfaceHolder.Callback {

    /**
     * Created in initCamera and quit either in clean or before initCamera replaces it; it is null
     * before the camera first opens and after clean.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True once surfaceCreated has handled the current preview surface; it keeps initCamera from
     * running twice for one surface and is cleared in surfaceDestroyed.
     */
    private boolean hasSurface;
    /**
     * Only null is ever assigned to these two fields in this class, so every
     * CaptureActivityHandler is built with null formats and a null character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Scale for both channels in setVolume, applied to the beep only.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    SurfaceView surfaceView;
    Dialog pdialog;
    /**
     * Kept in a field so the delayed check, which runs two callbacks later, can compare the stored
     * reading with the value that was sent.
     */
    int brewTemp;
    private MipcaActivityCapture context;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.capture);
    }

    /**
     * ReStartCamera
     */
    private void reStartCamera(){
        // Runs after a failed lookup is confirmed. It keeps the current layout and CameraManager
        // and replaces only the inactivity timer, shutting the old one down.
        Log.d("lx","reStartCamera");

        inactivityTimer.shutdown();
        inactivityTimer = new InactivityTimer(this);

        // The preview stayed visible during the failure dialog, so the surface normally still
        // exists; initCamera then quits the previous decode handler and makes a new one on that
        // same surface.
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    /**
     * Start A Camera
     */
    private void startCamera(){
        Log.d("lx","startCamera");
        // Every call inflates the layout again, so viewfinderView and surfaceView are re-fetched
        // and point at the new views.
        setContentView(R.layout.activity_capture);
        viewfinderView = findViewById(R.id.viewfinder_view);

        surfaceView = findViewById(R.id.preview_view);
        // clean() hid it on pause; shown again, its surface is made again for the camera.
        surfaceView.setVisibility(View.VISIBLE);
        context = this;
        // Must run before CameraManager.get() is used in initCamera and clean.
        CameraManager.init(getApplication());

        // It is forced false because the new layout's surface is not yet created, so the branch
        // below always installs the callback and the camera opens from surfaceCreated.
        hasSurface = false;
        // A timer left from an earlier start is shut down before it is replaced, so only one stays
        // active.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        inactivityTimer = new InactivityTimer(this);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // The beep plays only in normal ringer mode; silent or vibrate mode turns it off, while
        // vibration stays enabled below.
        playBeep = true;
        android.media.AudioManager audioService = (android.media.AudioManager) getSystemService(MipcaActivityCapture.AUDIO_SERVICE);
        if (audioService.getRingerMode() != android.media.AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // With playBeep false or a player already built, initBeepSound does nothing.
        initBeepSound();
        vibrate = true;
    }

    /**检查相机权限，已授权则启动相机*/
    private void checkCameraPermission() {
        // Below API 23 the permission is granted at install time, so the camera starts at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(MipcaActivityCapture.this, Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED){
                // This returns false both before the first request and after the user chose not to
                // be asked again. The first time the permission is asked for; after that this code
                // sends the user to settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MipcaActivityCapture.this, Manifest.permission.CAMERA)) {//是否要显示弹框说明对权限的申请
                    DialogUtils dialogUtils = new DialogUtils();
                    Dialog dialog = dialogUtils.showEnsure(this,0,this.getString(R.string.permission_camera) );
                    dialog.show();
                    dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
                        @Override
                        public void onSureClickListener(View v) {
                            ActivityCompat.requestPermissions(MipcaActivityCapture.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                    });
                } else if (AppContext.getSharedPreferencesIntKey(this, "PERMISSION_CAMERA") == 0) {
                    AppContext.putSharedPreferencesIntKey(this, "PERMISSION_CAMERA", 1);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    gotoSetting(this.getString(R.string.permission_camera_go));
                }
            }else {
                startCamera();
            }
        }else{
            startCamera();
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to start the camera.
     */
    private static final int REQUEST_CAMERA = 0;//相机

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Only a grant starts the camera here; a denial, or a cancelled request with empty
                // grantResults, starts nothing.
                if (grantResults.length > 0 &&

                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from settings or from another screen re-checks the
        // permission and rebuilds the camera.
        checkCameraPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera; onResume starts it again.
        clean();
    }

    /**
     * Stops decoding before the camera driver is closed, and hides the preview, so that its surface
     * is destroyed and made again when startCamera shows it. If the camera never started,
     * inactivityTimer is null and the resulting exception is caught here.
     */
    private void clean(){
        try {
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            CameraManager.get().closeDriver();
            inactivityTimer.shutdown();
            surfaceView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has released the camera already, so this finds nothing more to release.
        clean();
    }


    /**
     * Show the result
     * @param code
     */
    private void disposeResult(String code) {

        // The callback chooses one of several outcomes: a toast on an empty reply, the brand
        // dialog on success, a failure dialog that restarts scanning, or a prompt on a parse
        // error.
        CloudDao.getInstance(this).getMilkBrandByCode(code, new CloudDao.DataCallback() {
            @Override
            public void getData(String result) {
                // An empty reply only shows a toast; nothing here restarts the camera.
                if(result.equals("")){

                    Toast.makeText(MipcaActivityCapture.this, R.string.check_fail, Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        if(status.equals("1")){
                            // The entity is read as text and then parsed again as its own JSON
                            // object.
                            String data = jsonObj.getString("entity");
                            JSONObject entity = new JSONObject(data);
                            // Code, Brand and BrewingTemp are final because the dialog listener
                            // below uses them after this method returns.
                            final String Code = entity.getString("Code");
                            final String Brand = entity.getString("Brand");
                            String Segment = entity.getString("Segment");
                            String Category = entity.getString("Category");
                            final String BrewingTemp = entity.getString("BrewingTemp");
                            String Specification = entity.getString("Specification");
                            String Capacity = entity.getString("Capacity");
                            String Description = entity.getString("Description");


                            DialogUtils dialogUtils = new DialogUtils();
                            // The dialog lines are the brand, the segment with its label, the
                            // advised temperature in ℃, and then the set-temperature question.
                            String text = Brand+"\n"+Segment+getString(R.string.segment)+"\n"+getString(R.string.advice_brewingTemp)+BrewingTemp+"℃\n"+getString(R.string.set_brewingTemp);
                            Dialog dialog = dialogUtils.showHint(MipcaActivityCapture.this,R.mipmap.ask,text );
                            dialog.show();
                            dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
                                @Override
                                public void onCancleClickListener(View v) {

                                }

                                @Override
                                public void onOkClickListener(View v) {
                                    // With no BLE connection, only a not-connected prompt appears,
                                    // but the brand is still sent to the cloud below.
                                    if (mBleService.isConnected()){
                                        pdialog = new DialogUtils().showProgress(MipcaActivityCapture.this);
                                        pdialog.show();
                                        // A blank BrewingTemp, or one that is no whole number, falls back to 40.
                                        if(BrewingTemp!=null&&!BrewingTemp.equals("")){
                                            try {
                                                brewTemp = Integer.parseInt(BrewingTemp);
                                            } catch (NumberFormatException e) {
                                                brewTemp = 40;
                                            }
                                        }else {
                                            brewTemp = 40;
                                        }

                                        // The temperature is sent as hexadecimal text: 40 becomes
                                        // "28" and 55 becomes "37".
                                        mBleService.sendDataToBle(CommandType.Set_TempF, Integer.toHexString(brewTemp));
                                        // read the temperature back and compare it with the one just set
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBleService.sendDataToBle(CommandType.Get_TempF);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The check reads WARM_TEMP_F from shared
                                                        // preferences rather than from the read-back reply
                                                        // itself.
                                                        int storedTemp = AppContext.getSharedPreferencesIntKey(MipcaActivityCapture.this,"WARM_TEMP_F");
                                                        // A screen closed meanwhile shows no result.
                                                        if(isFinishing()){
                                                            return;
                                                        }
                                                        // The stored value is ten times the degree value:
                                                        // setting 40 passes only if WARM_TEMP_F holds 400.
                                                        if(storedTemp==brewTemp*10){
                                                            showSuccessDialog(true);
                                                        }else{
                                                            showSuccessDialog(false);
                                                        }
                                                    }
                                                },400);
                                            }
                                        },600);
                                    }else{
                                        DialogUtils dialogUtils = new DialogUtils();
                                        dialogUtils.showPrompt(MipcaActivityCapture.this,R.mipmap.please,getString(R.string.not_connect));
                                    }
                                    // Runs on every OK, connected or not, and its reply is
                                    // ignored.
                                    CloudDao.getInstance(MipcaActivityCapture.this).addMilakBrandByCode(Code, new CloudDao.DataCallback() {
                                        @Override
                                        public void getData(String result) {

                                        }
                                    });
                                }
                            });
                        }else{
                            // A status other than "1" shows a failure dialog; its button restarts
                            // scanning through reStartCamera.
                            DialogUtils dialogUtils = new DialogUtils();
                            Dialog fail_dialog = dialogUtils.showEnsure(MipcaActivityCapture.this,R.mipmap.fail,getResources().getString(R.string.check_fail));
                            fail_dialog.show();
                            dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
                                @Override
                                public void onSureClickListener(View v) {
                                    reStartCamera();
                                }
                            });
                        }
                    }catch (Exception e){
                        // A parse error only shows a prompt; reStartCamera is not called on this
                        // path.
                        DialogUtils dialogUtils = new DialogUtils();
                        dialogUtils.showPrompt(MipcaActivityCapture.this,0,getResources().getString(R.string.check_fail));
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Both branches dismiss the progress dialog made in onOkClickListener; success closes the
     * screen after the user taps, while failure leaves the screen open.
     */
    private void showSuccessDialog(boolean success){
        if(success){
            pdialog.dismiss();
            DialogUtils dialogUtils = new DialogUtils();
            Dialog dialog = dialogUtils.showEnsure(this,R.mipmap.success,getResources().getString(R.string.set_ok));
            dialog.show();
            dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
                @Override
                public void onSureClickListener(View v) {
                    finish();
                }
            });
        }else{
            pdialog.dismiss();
            DialogUtils dialogUtils = new DialogUtils();
            dialogUtils.showPrompt(this,R.mipmap.fail,getResources().getString(R.string.set_fail));
        }
    }

    /**
     * Handles a decoded barcode
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        String resultString = result.getText();

        // Feedback is given before the network lookup starts, so the user gets it even if the
        // lookup fails.
        playBeepSoundAndVibrate();

        disposeResult(resultString);

    }

    /**
     * Init the camera
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        Log.d("lx","initCamera "+hasSurface);

        // The decode handler being replaced stops, and its thread ends.
        if (handler != null) {
            handler.quitSynchronously();
        }
        // Either exception is caught without action, and the handler below is still created.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {

        } catch (RuntimeException e) {

        }
        // A new handler is made for each camera opening, and getHandler exposes it.
        handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("lx","surfaceCreated "+hasSurface);

        // The guard keeps initCamera to one call per created surface, even if surfaceCreated fires
        // again before surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("lx","surfaceDestroyed");
        // Only the flag is cleared here. The camera is released in clean(), on pause.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }
    /**
     * Valid only after startCamera has set viewfinderView.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * initBeepSound
     */
    private void initBeepSound() {
        // The player is built once and reused; on IOException it is set to null, so
        // playBeepSoundAndVibrate skips the sound.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor is closed once setDataSource has its range, and prepare
                // then loads the sound synchronously.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Length of the vibration, in milliseconds, given on each decode.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * playBeepSoundAndVibrate
     */
    private void playBeepSoundAndVibrate() {
        // The sound needs both the flag and a prepared player, while vibration depends only on
        // vibrate, which startCamera sets to true.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };



}
