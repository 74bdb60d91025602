/*
 * Lets the user pick an image from a gallery chooser or capture a new photo with the camera, then
 * sends the image URI to Blur_Activity and finishes. onClick starts one of two requests, and
 * onActivityResult matches the request code to forward the result. For the camera, the target URI
 * and file path are stored in fields before the camera app starts. They are saved to and restored
 * from the instance-state bundle, so they survive if this activity is recreated while the camera
 * runs. The "check" extra tells Blur_Activity the source: "1" for gallery, "2" for camera.
 */
package com.calrerex.sansooreaks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.pandora.Pandora;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private Button imgGallery;
    private Button imgCamera;
    private Button imgProducts;
    /**
     * Request codes that onActivityResult uses to tell the two results apart, so they must stay
     * distinct.
     */
    private int PICK_IMAGE = 1;
    private int TAKE_PHOTO_CODE = 2;
    /**
     * Camera target chosen before launch; onActivityResult reads it here because the photo's
     * location is taken from this field, not from the returned intent.
     */
    private Uri outputFileUri;
    private String path,path2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The bundle is non-null only on recreation; restoring the camera target lets a photo
        // taken meanwhile still be forwarded.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("image");
            path = savedInstanceState.getString("imagepath");
        }
        imgGallery=findViewById(R.id.imgGallery);
        imgCamera=findViewById(R.id.imgCamera);
        imgProducts=findViewById(R.id.imgProducts);

        imgGallery.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgProducts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imgGallery){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        }
        else if(v.getId()==R.id.imgCamera){
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/Blurimage/";
            File newdir = new File(dir);
            // Creates the whole folder chain the first time a photo is taken.
            if(!newdir.exists()) {
                newdir.mkdirs();
            }
            // Names have second resolution, as IMG_yyyyMMdd_HHmmss.jpg, so two captures within the
            // same second get the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageName = "IMG_" + timeStamp + ".jpg";
            path = newdir.getPath() + File.separator + imageName;
            File newfile = new File(path);
            if (Build.VERSION_CODES.N<=Build.VERSION.SDK_INT) {
                outputFileUri = FileProvider.getUriForFile(
                        this,
                        "com.sadeghieh.sansooreaks.provider", newfile);
            } else {
                outputFileUri = Uri.fromFile(newfile);
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full-size image to this URI.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);

        }else if(v.getId()==R.id.imgProducts){
            Pandora.get().displayAppList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image", outputFileUri);
        outState.putString("imagepath", path);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a gallery pick, data.getData() holds the chosen content URI.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Intent intent = new Intent(MainActivity.this, Blur_Activity.class);
            intent.putExtra("image", data.getData().toString());
            intent.putExtra("check","1");
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back in Blur_Activity does not
            // return here.
            finish();
        }
        else if(requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK){
            Intent intent = new Intent(MainActivity.this, Blur_Activity.class);
            intent.putExtra("image", outputFileUri.toString());
            intent.putExtra("check","2");
            intent.putExtra("imagepath",path);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Shows the end splash before default Back handling closes the activity.
        Pandora.get().displayEndSplash();
        super.onBackPressed();
    }
}
