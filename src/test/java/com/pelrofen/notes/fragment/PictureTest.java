/*
 * Feeds pictures into the editor through its picture popup and checks what lands on the current
 * page as picture elements. pick opens the popup, presses one source button and returns the intent
 * that was started for a result, or null if none was. answer then hands a result back to the
 * activity for that request. The album case checks EXIF rotation through pixel colours. The camera
 * case writes a JPEG at the output path named in the request before answering. The map case runs
 * the map activity on the request to get its result. A second test opens new notes from send
 * intents.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.notes.R;
import com.pelrofen.notes.activity.MapActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pictures from the album, the camera and the map, and sharing into a new note. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest
{
    private final EditorRule editor = new EditorRule();

    /**
     * Writes a 300x200 JPEG whose left half is red; the rest keeps the black that a new
     * TYPE_INT_RGB image starts with. Parent folders are created first, because camera output
     * paths can point into folders that do not exist yet. An orientation of 0 leaves the EXIF tag
     * unset.
     */
    private static File jpeg(String path, int orientation) throws Exception
    {
        File file = new File(path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.RED);
        graphics.fillRect(0, 0, 150, 200);
        ImageIO.write(image, "jpg", file);
        if (orientation != 0)
        {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The device's media scanner, which Android asks to vouch for a camera's output file. */
    @Implements(MediaStore.class)
    public static class MediaScanner
    {
        /**
         * Stands in for MediaStore.scanFile and returns the file's own file Uri without scanning
         * anything.
         */
        @Implementation
        public static Uri scanFile(ContentResolver resolver, File file)
        {
            return Uri.fromFile(file);
        }
    }

    /**
     * Opens the popup behind the photo toolbar button (index 3 in the popup manager) and presses
     * the given source button.
     */
    private Intent pick(int button)
    {
        editor.click(R.id.imageView_photo);
        editor.fragment.popupManager.getPopup(3).getContentView().findViewById(button).performClick();
        EditorRule.settle();
        // Each call takes the next recorded start for result, so one pick sees only its own
        // request.
        ShadowActivity.IntentForResult started = shadowOf(editor.activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void answer(Intent request, int result, Intent data)
    {
        // Delivers the result to the activity as the reply to that request intent.
        shadowOf(editor.activity).receiveResult(request, result, data);
        EditorRule.settle();
    }

    private List<GraphicsElement> pictures()
    {
        return editor.fragment.page.getElements(PictureElement.class);
    }

    @Test
    @Config(shadows = MediaScanner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumCameraAndMapPicturesLandOnThePage() throws Exception
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // A 300x200 image turned by 90 degrees stands 200 wide and 300 tall. That gives a
        // height-to-width ratio of 1.5 and a rotation of 90 in the element's JSON.
        File turned = jpeg(dir + "/turned.jpg", ExifInterface.ORIENTATION_ROTATE_90);
        answer(pick(R.id.album), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(turned)));
        PictureElement picture = (PictureElement) pictures().get(0);
        assertEquals(90, picture.toJson().getDouble("rotation"), 0);
        assertEquals(1.5, picture.getBounds().height() / picture.getBounds().width(), 0.01);
        RectF frame = picture.getBounds();
        // The bitmap reaches 60 px past the frame's right edge, so that a point 20 px outside the
        // frame can be sampled. That point must stay fully transparent (0).
        Bitmap drawn = Bitmap.createBitmap((int) frame.right + 60, (int) frame.bottom + 10, Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(drawn));
        // the picture's red left half stands at the top of its upright frame
        int top = drawn.getPixel((int) frame.centerX(), (int) frame.top + 5);
        // The bottom sample must be dark but fully opaque. That marks it as the image's black
        // half, not empty canvas.
        int bottom = drawn.getPixel((int) frame.centerX(), (int) frame.bottom - 5);
        assertTrue(Color.red(top) > 200 && Color.red(bottom) < 60 && Color.alpha(bottom) == 255);
        assertEquals(0, drawn.getPixel((int) frame.right + 20, (int) frame.centerY()));
        editor.click(R.id.imageView_undo);
        assertTrue(pictures().isEmpty());

        // A content Uri that nothing answers for produces the picture-not-exist toast.
        answer(pick(R.id.album), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(editor.activity.getString(R.string.a_msg_picture_not_exist), ShadowToast.getTextOfLatestToast());

        Intent camera = pick(R.id.photo);
        // A cancelled camera leaves the page without a picture.
        answer(camera, Activity.RESULT_CANCELED, null);
        assertTrue(pictures().isEmpty());
        camera = pick(R.id.photo);
        // The request's "output" extra holds the file Uri the camera is to write. The JPEG is
        // written there, and the answer carries no data intent.
        jpeg(((Uri) camera.getParcelableExtra("output")).getPath(), 0);
        answer(camera, Activity.RESULT_OK, null);
        assertEquals(1, pictures().size());
        // a recreated editor takes the picture of a camera started after it
        editor.recreate();
        camera = pick(R.id.photo);
        jpeg(((Uri) camera.getParcelableExtra("output")).getPath(), 0);
        answer(camera, Activity.RESULT_OK, null);
        assertEquals(2, pictures().size());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the map button starts nothing and shows the no-connection toast.
        // The saved network info is restored afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        assertNull(pick(R.id.map));
        assertEquals(editor.activity.getString(R.string.a_msg_no_connect), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);
        // A simulated GPS fix gives the map activity a position. Built from the request and set
        // up, it ends with RESULT_OK, and its result intent adds the third picture.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(1L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Intent request = pick(R.id.map);
        Activity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        answer(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals(3, pictures().size());
    }

    @Test
    public void sharedPicturesAndTextsOpenANewNote() throws Exception
    {
        // A send with an image stream opens a new note holding that picture, and pendingImagePath
        // is null once the picture has been placed.
        File shared = jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/shared.jpg", 0);
        editor.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        assertEquals(1, pictures().size());
        assertNull(editor.fragment.pendingImagePath);

        // An image send without a stream and a text send with empty text both finish the activity.
        editor.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        assertTrue(editor.activity.isFinishing());
        editor.open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ""));
        assertTrue(editor.activity.isFinishing());
    }
}
