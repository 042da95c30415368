/*
 * Takes a photo with the system camera app into a temporary file, previews it and uploads it to a
 * server as base64 text. onCreate starts the capture at once. dispatchTakePictureIntent gets its
 * target file from createImageFile, which records the path in currentPhotoPath. onActivityResult
 * then reads that path to show the image, append its base64 form to a local text file and hand a
 * multipart body to the nested post task. A cancelled capture simply closes the activity.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.teste.databinding.ActivityCameraBinding
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

@Suppress("DEPRECATION")
class CameraActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCameraBinding
    /**
     * Absolute path of the file the camera writes to; empty until createImageFile runs, and read
     * by the result handler, the save button and onDestroy.
     */
    var currentPhotoPath: String = ""
    val REQUEST_TAKE_PHOTO = 1
    /**
     * The photo file lives only as long as this activity; any upload already carries the image as
     * base64 text rather than a reference to the file.
     */
    override fun onDestroy() {
        super.onDestroy()
        val fdelete = File(currentPhotoPath)
        if (fdelete.exists()) {
            fdelete.delete()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportActionBar!!.hide()
        super.onCreate(savedInstanceState)
        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dispatchTakePictureIntent()


        // Retake starts a fresh copy of this activity with the same nomeImagem extra, then
        // finishes this one so its onDestroy deletes the current file.
        binding.btnRepetir.setOnClickListener(){
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("nomeImagem", this.intent.getStringExtra("nomeImagem"))
            intent.putExtra("android.intent.extra.screenOrientation",
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            startActivity(intent)
            finish()
        }


        // Reads the saved photo, base64-encodes it and sends it as a text part to the server
        // function imageTeste; the activity closes without waiting for the reply.
        binding.btnGuardar.setOnClickListener(){
            val imageByteArray = File(currentPhotoPath).readBytes()
            val base64String = Base64.getEncoder().encodeToString(imageByteArray);

            val imgstr = Gson().toJson(base64String)

            val fileName = currentPhotoPath.substring(currentPhotoPath.lastIndexOf("/")+1)


            var ced = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagem", fileName, RequestBody.create(
                    "image/jpeg".toMediaTypeOrNull(),File(currentPhotoPath)
                ))

            val requestBody = ced.build()

            // appendText never truncates, so fileName.txt in internal storage grows by one base64
            // image on every save.
            val fileName1 = filesDir.path.toString() +"/" + "fileName.txt"

            val f1 = File(fileName1)
            f1.appendText(base64String)


            ced = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagem", null, RequestBody.create(
                    "text/txt".toMediaTypeOrNull(),base64String
                ))

            val body1 = ced.build()


            var ced2 = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagem", "qsd", RequestBody.create(
                    "text/txt".toMediaTypeOrNull(),base64String
                ))

            val requestBody2 = ced2.build()

            val conn = Connection()
            conn.nomeFuncao = "imageTeste"
            conn.parametros = null
            conn.body = body1


            post().execute(conn)

            finish()
        }
    }

    /**
     * The file name is JPEG_ plus an HHmmss_ddMMyyyy timestamp, then the unique part that
     * createTempFile inserts, ending in .jpg, inside the app's external Pictures folder; the !!
     * throws when that folder is unavailable.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("HHmmss_ddMMyyyy").format(Date())
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            currentPhotoPath = absolutePath
        }
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles image capture, and a failed
        // createImageFile yields null, so in both cases nothing is launched and the screen stays
        // empty.
        takePictureIntent.resolveActivity(packageManager)?.also {
            // Create the file for the image
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                // The authority string must match the FileProvider declared in the manifest;
                // EXTRA_OUTPUT makes the camera write the full-size image into this file instead
                // of returning a thumbnail.
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    "com.example.android.fileprovider",
                    it
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.putExtra("android.intent.extra.screenOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)

            }
        }

    }
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture closes the activity; a successful one is shown, uploaded and then
        // also closes it.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {


            // Define the Bitmap
            val bmOptions = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            val bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions)

            binding.image.setImageBitmap(bitmap)

            val imageByteArray = File(currentPhotoPath).readBytes()
            val base64String = Base64.getEncoder().encodeToString(imageByteArray);


            val fileName = filesDir.path.toString() +"/" + "fileName.txt"

            val f = File(fileName)
            f.appendText(base64String)


            val ced = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("imagem", null, RequestBody.create(
                    "text/txt".toMediaTypeOrNull(),base64String
                    ))

            val body = ced.build()

            val intent = this.intent // get the Intent that started this Activity
            // With no nomeImagem extra, toString on the null result yields the text "null", which
            // is then sent as the name.
            val nomeImagem = intent?.getStringExtra("nomeImagem").toString()


            var parms :List<String> = listOf("nome|"+nomeImagem)


            val conn = Connection("imageUpload", parms, body)


            // finish() follows immediately; the post task holds no reference to the activity.
            post().execute(conn)
            finish();
        }
    }





    /**
     * Runs one server call on a background thread and returns the response body, or "erroRede"
     * when any exception occurs; with no onPostExecute the result is not used.
     */
    @SuppressLint("StaticFieldLeak")
    class post : AsyncTask<Connection, Void, String>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {
            val call: Call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            var json = "erroRede"
            try {
                val response = call.execute()

                json = response.body!!.string()
            } catch (e: Exception) {
            }
            return json
        }
    }
}
