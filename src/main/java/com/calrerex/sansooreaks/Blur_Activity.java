/*
 * Loads a picture, scales it to the screen width and shows it in MyView, which paints with a
 * blurred copy or the original along the finger. The "check" extra picks the source: "2" reads a
 * file path, any other value reads a content URI, and a failed decode closes the screen at once.
 * The blur-strength bar rebuilds the blurred copy, which the Blur button and the view's shader
 * both use. Saving renders the view and scales it back to the decoded size. The static
 * saveCkecking flag, shared with MyView, decides whether Back asks to save first.
 */
package com.calrerex.sansooreaks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Blur_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    // True while the picture has no unsaved strokes; MyView clears it on every drag.
    public static boolean saveCkecking;
    private MyView myView;
    private SeekBar seekBrush;
    private Bitmap original, blurred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        // The flag is static and outlives any one editor, so each new editor resets it; otherwise
        // an earlier unsaved stroke would make Back prompt on a fresh picture.
        saveCkecking = true;
        myView = findViewById(R.id.myView);
        seekBrush = findViewById(R.id.seekBrush);
        SeekBar seekBlur = findViewById(R.id.seekBlur);
        seekBrush.setOnSeekBarChangeListener(this);
        seekBlur.setOnSeekBarChangeListener(this);
        findViewById(R.id.btnBlur).setOnClickListener(v -> myView.firstsetupdrawing(blurred, true, seekBrush.getProgress()));
        findViewById(R.id.btnUnblur).setOnClickListener(v -> myView.eraser(original, true, seekBrush.getProgress()));
        findViewById(R.id.btnSave).setOnClickListener(v -> save());

        Bitmap bitmap = null;
        // Only the exact string "2" takes the file path; a gallery pick arrives with "1" and goes
        // through the content resolver.
        if ("2".equals(getIntent().getStringExtra("check"))) {
            bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath"));
        } else {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("image")))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // bitmap stays null
            }
        }
        // Returning here keeps the code below from reading the size of a null bitmap.
        if (bitmap == null) {
            finish();
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps integer precision: a 64x48 picture on a 320 px wide
        // screen gives 48 * 320 / 64 = 240.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        original = Bitmap.createScaledBitmap(bitmap, width, height, true);
        blurred = blur(seekBlur.getProgress());
        // The decoded size goes along so that save() can scale the edit back to it.
        myView.setCanvasBitmap(original, width, height, bitmap.getWidth(), bitmap.getHeight());
        myView.firstsetupdrawing(blurred, true, seekBrush.getProgress());
    }

    // Scales the picture down by a factor that grows with the strength, then back up with filtering.
    private Bitmap blur(int strength) {
        // Strength 0 still halves the picture. At strength 20 a 320 px row shrinks to 320 / 22 =
        // 14 px before being stretched back, which is what smears it.
        int factor = strength + 2;
        // Math.max keeps each side at least 1 px when the factor exceeds the side, because a
        // zero-sized bitmap cannot be created.
        Bitmap small = Bitmap.createScaledBitmap(original, Math.max(1, original.getWidth() / factor),
                Math.max(1, original.getHeight() / factor), true);
        return Bitmap.createScaledBitmap(small, original.getWidth(), original.getHeight(), true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One listener serves both bars, told apart by identity, so any bar other than seekBrush
        // counts as the blur bar.
        if (seekBar == seekBrush) {
            myView.setStrokeWidth(progress);
        } else {
            // Storing the new copy means a later Blur press also paints with the current strength,
            // not the one from onCreate.
            blurred = blur(progress);
            myView.setShader(blurred);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Writes what MyView shows, at the picture's original size, as a JPEG in Pictures/Blurimage/.
    private void save() {
        Bitmap shown = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        myView.draw(new Canvas(shown));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Blurimage");
        dir.mkdirs();
        // Names have one-second resolution, so two saves in the same second write the same file
        // and the second replaces the first.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(shown, myView.originalwidth, myView.originalheight, true)
                    .compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Set only after compress returns, so a failed write leaves Back still asking to save.
            saveCkecking = true;
            Toast.makeText(this, getString(R.string.saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (saveCkecking) {
            super.onBackPressed();
            return;
        }
        // Dismissing the dialog without a button keeps the editor open.
        new AlertDialog.Builder(this)
                .setMessage(R.string.ask_save)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    save();
                    finish();
                })
                .setNegativeButton(R.string.leave, (dialog, which) -> finish())
                .show();
    }
}
