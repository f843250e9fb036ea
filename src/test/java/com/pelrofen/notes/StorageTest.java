/*
 * Starts MainActivity under faked storage states and free space, then checks the error dialog or
 * toasts it shows at start-up. The tests also call StorageUtils' external and internal space
 * checks directly. As the asserts show, those checks return true when space is short. setSpace
 * registers the same block count for the external and data directories through ShadowStatFs. Each
 * test sets the storage state and space before building the activity, because the checks run
 * during setup.
 */
package com.pelrofen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.receiver.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The storage checks that the main screen runs at its start. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    /**
     * Blocks per mebibyte at 4096 bytes a block: 1048576 / 4096 = 256, so 100 * MB is 25600
     * blocks, or 100 MiB.
     */
    private static final int MB = 1024 * 1024 / 4096;

    private void setSpace(int externalBlocks, int internalBlocks)
    {
        // Total, free and available blocks are all given the same count, so the whole directory
        // reads as free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), externalBlocks, externalBlocks,
            externalBlocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), internalBlocks, internalBlocks, internalBlocks);
    }

    @Test
    public void missingStorageShowsErrorDialogWhoseOkClosesTheScreen()
    {
        // Clears a directory error dialog that an earlier start may have left up, so the latest
        // dialog below is the one this start opens.
        StorageUtils.dismissDirectoryErrorDialog();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        setSpace(100 * MB, 100 * MB);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.a_msg_dir_check_error_msg),
            shadowOf(dialog).getMessage().toString());

        // The error dialog's only button checked here is the neutral one. Idling the main looper
        // lets the work posted by the click run before the finish check.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readOnlyStorageWithSpaceStartsQuietly()
    {
        setSpace(100 * MB, 100 * MB);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A first check with writable storage and ample space sets the kept external result to
        // "enough" before the state switches to read-only.
        StorageUtils.ensureExternalSpace(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void lowSpaceShowsTheMatchingToasts()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 * MB is 1024 blocks (4 MiB) of external space, which is enough to get the
        // not-enough-space toast. Internal space stays at 100 MiB.
        setSpace(4 * MB, 100 * MB);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.a_msg_not_enough_space), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        setSpace(100 * MB, 4 * MB);
        assertFalse(StorageUtils.ensureExternalSpace(activity));
        assertTrue(StorageUtils.ensureInternalSpace(activity));
        assertEquals(activity.getString(R.string.a_msg_internal_storage_low), ShadowToast.getTextOfLatestToast());

        // Unwritable storage skips the external check, so its flag keeps the last value.
        setSpace(4 * MB, 100 * MB);
        StorageUtils.ensureExternalSpace(activity);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        setSpace(100 * MB, 100 * MB);
        // Measured, 100 MiB would give false, so true here can only come from the 4 MiB check made
        // just before.
        assertTrue(StorageUtils.ensureExternalSpace(activity));
    }
}
