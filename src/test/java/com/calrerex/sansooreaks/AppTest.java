/*
 * Robolectric tests that drive the app from its launcher intent through MainActivity's three
 * buttons into Blur_Activity, checking the intents sent, the pixels MyView draws and the saved
 * file. The helpers share the fields activity, shadow and view and reassign them, so start() must
 * come before click() and editor(), and open() or edit() before drag(), shown() and slide(). Pixel
 * checks read only the red channel, because the test photo is grey: 0 is black and 255 is white.
 * The static Blur_Activity.saveCkecking flag is read directly to see whether strokes count as
 * saved.
 */
package com.calrerex.sansooreaks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that the camera test can recreate the same activity.
     */
    private ActivityController<MainActivity> main;
    private Activity activity;
    private ShadowActivity shadow;
    private MyView view;

    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The tests thereby start where a user would, from the launcher entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = main.get();
        shadow = shadowOf(activity);
    }

    private static File blurimage() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Blurimage");
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Gives null when the click started nothing.
        return shadow.getNextStartedActivity();
    }

    private Intent editor() {
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Blur_Activity.class.getName(), editor.getComponent().getClassName());
        // MainActivity is expected to close itself once it hands off to the editor.
        assertTrue(activity.isFinishing());
        return editor;
    }

    /** A 64x48 JPEG, black on the left and white on the right, that the editor shows 5 times as large. */
    private static byte[] photo() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // A default Paint fills with black, so columns 0 to 31 are black. At 5x they become screen
        // columns 0 to 159.
        new Canvas(picture).drawRect(0, 0, 32, 48, new Paint());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return jpeg.toByteArray();
    }

    private void open(Intent intent) {
        // setup() runs the whole create, start and resume sequence, so onCreate has already
        // decoded and scaled the picture.
        activity = Robolectric.buildActivity(Blur_Activity.class, intent).setup().get();
        view = activity.findViewById(R.id.myView);
    }

    /** Opens the editor on the photo as the camera leaves it. */
    private void edit() throws IOException {
        File file = new File(app.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), photo());
        // "2" sends the editor down its file-path branch, the one the camera result uses.
        open(new Intent().putExtra("check", "2").putExtra("imagepath", file.getPath()));
    }

    /**
     * The stroke runs along row y from x 100 to 220 and crosses the black edge at 160, so column
     * 165 lies 5 px into the white side, where blur pulls in grey.
     */
    private void drag(int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 220, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 220, y, 0));
    }

    private int shown(int x, int y) {
        // Rendering the view at its full size captures the strokes as well as the picture beneath
        // them.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return Color.red(screen.getPixel(x, y));
    }

    /**
     * setProgress calls onProgressChanged, just as dragging the bar does.
     */
    private void slide(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    @Test
    public void startShowsTheThreeButtons() {
        start();
        for (int id : new int[] {R.id.imgGallery, R.id.imgCamera, R.id.imgProducts}) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown() && button.getText().length() > 0);
        }
    }

    @Test
    public void galleryPickOpensTheEditorOnThePictureAndCancelOpensNothing() {
        start();
        // The chooser carries the real pick request in EXTRA_INTENT.
        Intent chooser = click(R.id.imgGallery);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = editor();
        assertEquals("1", editor.getStringExtra("check"));

        // The stream is registered before open() because onCreate reads the URI right away.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        open(editor);
        // With no stroke the original shows: screen x 20 is source column 4, which is black, and x
        // 250 is column 50, which is white.
        assertEquals(0, shown(20, 100));
        assertEquals(255, shown(250, 120));
    }

    @Test
    public void cameraShootsIntoBlurimageThenOpensTheEditor() {
        // On a device the public Pictures folder lies under external storage, where FileProvider looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        start();
        Intent capture = click(R.id.imgCamera);
        // The folder must exist as soon as the button is pressed, before any result comes back.
        assertTrue(blurimage().isDirectory());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sadeghieh.sansooreaks.provider", output.getAuthority());

        // After recreation the result reaches a new instance, so the check below shows that the
        // photo path survives it.
        activity = main.recreate().get();
        shadow = shadowOf(activity);
        // Request code 2 with null data: the path has to come from the activity, not from the
        // result.
        shadow.callOnActivityResult(2, Activity.RESULT_OK, null);
        Intent editor = editor();
        assertEquals("2", editor.getStringExtra("check"));
        assertEquals(blurimage(), new File(editor.getStringExtra("imagepath")).getParentFile());
    }

    @Test
    public void productsAndBackReachTheAdService() {
        start();
        click(R.id.imgProducts);
        activity.onBackPressed();
        assertEquals("[displayAppList, displayEndSplash]",
                ShadowLog.getLogsForTag("Pandora").stream().map(log -> log.msg).toList().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blurPaintsTheBlurredCopyUnderTheFingerAndUnblurTheOriginal() throws Exception {
        edit();
        drag(100);
        assertTrue(shown(165, 100) < 240);
        // Row 200 lies 100 px below the stroke, beyond the default brush, so it stays pure white.
        assertEquals(255, shown(165, 200));
        assertFalse(Blur_Activity.saveCkecking);
        activity.findViewById(R.id.btnUnblur).performClick();
        drag(100);
        // Painting the original over the blurred band brings column 165 back to near white.
        assertTrue(shown(165, 100) > 250);
        activity.findViewById(R.id.btnBlur).performClick();
        drag(100);
        assertTrue(shown(165, 100) < 240);
    }

    @Test
    public void widerBrushChangesAWiderBand() throws Exception {
        edit();
        slide(R.id.seekBrush, 4);
        drag(100);
        // Row 130 lies 30 px from the stroke; a width of 4 leaves it white, while 100 reaches it.
        assertTrue(shown(165, 130) > 250);
        slide(R.id.seekBrush, 100);
        drag(100);
        assertTrue(shown(165, 130) < 240);
    }

    @Test
    public void strongerBlurChangesLaterStrokes() throws Exception {
        edit();
        drag(100);
        slide(R.id.seekBlur, 20);
        drag(200);
        // The first stroke keeps the weaker blur it was painted with, so row 100 stays brighter
        // than row 200.
        assertTrue(shown(165, 100) - shown(165, 200) > 20);
    }

    @Test
    public void saveWritesTheEditedJpegAtItsOriginalSize() throws Exception {
        edit();
        slide(R.id.seekBlur, 20);
        drag(100);
        activity.findViewById(R.id.btnSave).performClick();
        File saved = blurimage().listFiles()[0];
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved size matches the 64x48 photo, not the 320 px view.
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        // Source column 31 is black in the photo, so red above 40 shows that the blur reached the
        // file.
        assertTrue(Color.red(picture.getPixel(31, 20)) > 40);
        assertTrue(Blur_Activity.saveCkecking);
        assertEquals(activity.getString(R.string.saved, saved.getPath()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToSaveOnlyWhenStrokesAreUnsaved() throws Exception {
        edit();
        drag(100);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog delivers the button click through the main looper, so the queue must run
        // before finish() takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Clearing the last dialog lets the null check below see only dialogs from the second
        // editor.
        ShadowDialog.reset();
        edit();
        // A fresh editor has no strokes, so Back leaves at once.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
