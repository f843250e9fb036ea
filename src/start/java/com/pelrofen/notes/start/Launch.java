/*
 * Drives the app from its launcher entry in a Robolectric sandbox whose storage looks mounted,
 * then loops up to 20 steps. Each step lets the app run for a while and then does one thing: it
 * opens an activity the app started, or else makes the next requested tap, or else stops. open()
 * reports the old screen, then pauses and stops it before it builds the next one. Both report()
 * and stroke() act on the controller kept in current, and report() numbers its pictures with the
 * shared screen counter.
 */
package com.pelrofen.notes.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program as Android would: the manifest's launcher activity first, then every
 * activity that the app starts, resolved through the manifest. After each screen has run for a
 * while it prints the resumed activity and its visible texts and saves a PNG of its window under
 * target/start/. -Dstart.click=id1,id2 taps those views (by id name) on the screen then shown;
 * the word stroke draws a finger across it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class Launch
{
    /**
     * Controller of the activity now on screen. It is null until the first open() succeeds, and
     * each later open() replaces it.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Count of reports so far. It is incremented before use, so the first picture is screen-1 and
     * numbers keep rising across every activity in the run.
     */
    private int screen;

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The device has its storage mounted, with this machine's free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage and the data directory both get the same figures.
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()})
        {
            // Usable bytes as 4096-byte blocks, capped because registerStats takes ints: 1 GiB
            // gives 1073741824 / 4096 = 262144 blocks, and anything past 2^31 blocks (8 TiB) is
            // clamped instead of wrapping negative.
            int blocks = (int) Math.min(Integer.MAX_VALUE, new File(".").getUsableSpace() / 4096);
            // Total, free and available are all set to the same count, so the app sees all of this
            // machine's free space as its own.
            ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
        }
        // setPackage limits the match to this app's own manifest, so another package's launcher
        // activity cannot be picked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.getPackageName());
        open(launcher);
        List<String> clicks = new ArrayList<String>();
        // With the property unset, split gives a single empty string, which the trim check drops.
        // "a, b" yields the names "a" and "b".
        for (String name : System.getProperty("start.click", "").split(","))
        {
            if (!name.trim().isEmpty())
            {
                clicks.add(name.trim());
            }
        }
        // The cap of 20 stops the run when activities keep starting one another. Each pass handles
        // one started intent or one tap. A pending start always wins, so a tap goes to the screen
        // that is shown once the starts settle.
        for (int step = 0; step < 20; step++)
        {
            letRun();
            // getNextStartedActivity removes the intent from the shadow's queue, so each start is
            // opened only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
            {
                open(next);
            }
            else if (!clicks.isEmpty())
            {
                String name = clicks.remove(0);
                System.out.println("Tap: " + name);
                if ("stroke".equals(name))
                {
                    stroke(current.get().findViewById(android.R.id.content));
                }
                else
                {
                    int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
                    current.get().findViewById(id).performClick();
                }
            }
            else
            {
                break;
            }
        }
        // Earlier screens were reported by open() as they were left, so only the last screen is
        // reported here.
        report(current.get());
    }

    /** Three seconds of the app's time, its background threads' work done as it comes. */
    private void letRun()
    {
        // 15 slices of 200 ms each. After each slice, work posted to background threads is run, so
        // any result they post back is handled by the main looper in the next slice.
        for (int i = 0; i < 15; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                // Threads whose getLooper() returns null are skipped, so only HandlerThreads with
                // a looper are idled.
                if (thread instanceof HandlerThread && ((HandlerThread) thread).getLooper() != null)
                {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
        }
    }

    /** A finger drawn in a wave across the middle of the view. */
    private void stroke(View view)
    {
        int[] origin = new int[2];
        // The view's offset in its window is added to every point, because the events go to the
        // decor view, which uses window coordinates.
        view.getLocationInWindow(origin);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++)
        {
            // Event 0 is the down, event 20 is the up, and the 19 between are moves, all sharing
            // the first down time and spaced 30 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x runs from 20% of the width at i = 0 to 80% at i = 20 (0.2 + 0.03 × 20).
            float x = origin[0] + view.getWidth() * (0.2f + 0.03f * i);
            // y swings between 30% and 50% of the height. At i / 3 radians, 20 steps span about
            // 6.7 radians, a little over one full wave.
            float y = origin[1] + view.getHeight() * (0.4f + 0.1f * (float) Math.sin(i / 3.0));
            current.get().getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(time, time + 30L * i, action, x, y, 0));
        }
    }

    private void open(Intent intent) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // resolveActivity returns null when nothing in the app matches. current is then left as it
        // is.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null)
        {
            System.out.println("No activity handles " + intent);
            return;
        }
        // The screen being left is reported first and then taken through pause and stop, as on a
        // real switch. It is destroyed only if it called finish(); otherwise it stays stopped.
        if (current != null)
        {
            report(current.get());
            current.pause().stop();
            if (current.get().isFinishing())
            {
                current.destroy();
            }
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the new activity through create, start and resume and makes it visible.
        current = Robolectric.buildActivity(type, intent).setup();
    }

    private void report(Activity activity) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, "screen-" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        // Math.max(1, …) keeps the size at one pixel or more, since createBitmap rejects a zero
        // width or height on a window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
            Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getName()
            + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
        System.out.println("  texts: " + texts);
        // A dialog is listed only while it is still showing, so one that was dismissed earlier is
        // not attributed to this screen.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
        {
            List<String> dialogTexts = new ArrayList<String>();
            collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + dialogTexts);
        }
        // The latest toast may come from an earlier screen, so it is printed as the last one seen.
        if (ShadowToast.getLatestToast() != null)
        {
            System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    private void collectTexts(View view, List<String> texts)
    {
        // A view that is INVISIBLE or GONE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Empty texts are skipped. Only getText() is read, so a hint shown in an empty field does
        // not count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
