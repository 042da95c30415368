/*
 * Shows the back camera on a SurfaceView and writes the barcodes it recognises into txtCB.
 * startCameraSource builds a BarcodeDetector and a CameraSource that feeds it preview frames. The
 * camera starts only once the surface exists and camera permission is already granted, and it
 * stops when the surface is destroyed. Detections arrive off the main thread, so the text is
 * updated through runOnUiThread.
 */
package com.example.teste

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.example.teste.databinding.ActivityCameraBarcodeBinding
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

@Suppress("DEPRECATION")
class CameraBarcode : AppCompatActivity() {
    private lateinit var binding: ActivityCameraBarcodeBinding
    /**
     * Assigned in onCreate before startCameraSource, which dereferences it with !!.
     */
    var surfaceView: SurfaceView? = null

    var idArtigo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportActionBar!!.hide()
        super.onCreate(savedInstanceState)
        binding = ActivityCameraBarcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        surfaceView = findViewById(R.id.surfaceView2)
        startCameraSource()

    }

    /**
     * When the detector is not operational nothing is wired up and the preview stays blank.
     */
    private fun startCameraSource() {
        //Create the barcode detector
        val barcodeDetector = BarcodeDetector.Builder(applicationContext).build()
        //Check if the barcode detector is operational.
        if (barcodeDetector.isOperational) {
            //Initialize camerasource to use high resolution and set Autofocus on.
            val mCameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .setRequestedFps(2.0f)
                .build()

            // The camera can only be attached to a surface that exists, so starting and stopping
            // follow the surface callbacks instead of the activity lifecycle.
            surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                    try {
                        // Permission is only checked here, never requested, so without it the
                        // preview never starts.
                        if (ActivityCompat.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // No camera permission: the preview is not started
                            return
                        }

                        mCameraSource.start(surfaceView!!.holder)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                override fun surfaceChanged(
                    surfaceHolder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                    mCameraSource.stop()
                }
            })

            //Set the detector's Processor.
            barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {}

                // Called for each processed frame, about twice a second at the requested 2 fps.
                // All codes in one frame are joined with no separator, so "123" and "456" show as
                // "123456"; a frame with no codes leaves the previous text in place.
                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    val items: SparseArray<Barcode> = detections.detectedItems

                    if (items.size() != 0 ){
                        val strBuilder = StringBuilder()
                        for (i in 0 until items.size()){
                            val item = items.valueAt(i)

                            strBuilder.append(item.displayValue)
                        }

                        runOnUiThread { binding.txtCB.setText(strBuilder) }
                    }
                }
            })
        }
    }

}
