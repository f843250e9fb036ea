/*
 * Checks whether external storage is mounted and, optionally, writable. It measures free bytes on
 * external storage and on the data partition against a byte threshold, records the outcome in
 * StorageState's low-space flags, and tells the user through toasts or a blocking error dialog.
 * The ensure and checkLow methods first refresh a flag through checkExternalSpace or
 * checkInternalSpace and then read it back from StorageState, so the flag is state shared between
 * those two steps. checkStorageOnStart runs the readable check and then the external and internal
 * space checks, so one start can show the dialog and up to two toasts.
 */
package com.pelrofen.notes.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.pelrofen.notes.R;
import com.pelrofen.notes.app.StorageState;
import com.pelrofen.util.CommonUtil;

import java.io.File;
import java.io.IOException;

public class StorageUtils
{

    public static boolean isExternalStorageReady()
    {
        return checkExternalStorage(true);
    }

    /**
     * Returns true for MEDIA_MOUNTED when writability is not asked for, or when it is asked for
     * and a probe file can be created in DCIM. MEDIA_MOUNTED_READ_ONLY counts only when
     * isCheckWritable is false, and every other state returns false.
     */
    public static boolean checkExternalStorage(boolean isCheckWritable)
    {
        boolean externalStorageExist = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (isCheckWritable)
            {
                externalStorageExist = canWriteDcim();
            }
            else
            {
                externalStorageExist = true;
            }
        }
        else
        {
            // if just need check read mode, also return true when state is read only
            if (!isCheckWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                externalStorageExist = true;
            }
        }
        return externalStorageExist;
    }

    /**
     * Writability is proven by actually creating a file rather than by inspecting permissions. The
     * DCIM directory is created first if missing, and failing to create it means not writable.
     */
    private static boolean canWriteDcim()
    {
        final String dcim = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File file = new File(dcim);
        if (!file.isDirectory())
        {
            if (!file.mkdirs())
            {
                return false;
            }
        }
        File probe = new File(dcim, ".probe");

        try
        {
            // A leftover probe is removed first because createNewFile returns false when the file
            // already exists, which would report writable storage as not writable.
            if (probe.exists())
            {
                probe.delete();
            }
            if (probe.createNewFile())
            {
                probe.delete();
                return true;
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return false;
    }

    /**
     * Only updates the external flag when storage is mounted and writable; otherwise StorageState
     * keeps whatever value it had before.
     */
    public static void checkExternalSpace(long size)
    {
        if (isExternalStorageReady())
        {
            String sdcard = Environment.getExternalStorageDirectory().toString();
            StatFs st = new StatFs(sdcard);
            // The int block count is cast to long before multiplying so that large volumes do not
            // overflow: 1,000,000 free blocks of 4096 bytes give 4,096,000,000, which is beyond
            // the int range.
            long remaining = ((long)st.getAvailableBlocks()) * st.getBlockSize();
            CommonUtil.logDebug("S", "storage remain:" + remaining);
            if (remaining < size)
            {
                StorageState.setExternalSpaceLow(true);
            }
            else
            {
                StorageState.setExternalSpaceLow(false);
            }
        }
    }

    /**
     * Compares free bytes on the data partition with targetSpace. Equal counts as enough, so the
     * flag is set only when strictly less is free.
     */
    public static void checkInternalSpace(long targetSpace)
    {
        File root = Environment.getDataDirectory();
        try
        {
            StatFs sampleFs = new StatFs(root.getPath());
            long bSize = sampleFs.getBlockSize();
            long bCount = sampleFs.getAvailableBlocks();
            long availableSpace = bCount * bSize;

            if (availableSpace < targetSpace)
            {
                StorageState.setInternalSpaceLow(true);
            }
            else
            {
                StorageState.setInternalSpaceLow(false);
            }
        }
        catch (NoClassDefFoundError e)
        {
            // If StatFs cannot be loaded, the error is printed and the internal flag is left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Returns true and shows a toast when the refreshed external flag reports less than
     * targetSpace free. When storage is not ready, the result reflects the previous flag.
     */
    public static boolean checkExternalSpaceLow(final Context context, long targetSpace)
    {
        checkExternalSpace(targetSpace);
        if (StorageState.isExternalSpaceLow())
        {
            showNotEnoughSpaceToast(context);
            return true;
        }
        return false;
    }

    public static boolean checkInternalSpaceLow(final Context context, long targetSpace)
    {
        checkInternalSpace(targetSpace);
        if (StorageState.isInternalSpaceLow())
        {
            showInternalSpaceLowToast(context);
            return true;
        }
        return false;
    }

    public static boolean ensureExternalSpace(final Context context)
    {
        // 5 MB
        return checkExternalSpaceLow(context, 5242880L);
    }

    public static boolean ensureInternalSpace(final Context context)
    {
        // 5 MB
        return checkInternalSpaceLow(context, 5242880L);
    }

    public static void showNotEnoughSpaceToast(Context context)
    {
        Toast.makeText(context, R.string.a_msg_not_enough_space, Toast.LENGTH_LONG).show();
    }

    public static void showInternalSpaceLowToast(Context context)
    {
        Toast.makeText(context, R.string.a_msg_internal_storage_low, Toast.LENGTH_LONG).show();
    }

    /**
     * One dialog is shared by all callers, so repeated start checks never stack a second error
     * dialog while the first is still visible.
     */
    static AlertDialog errorDialog;

    public static void showDirectoryErrorDialog(final Activity activity)
    {
        DirectoryErrorListener clickListener = new DirectoryErrorListener(activity);
        if (errorDialog == null || !errorDialog.isShowing())
        {
            // The dialog cannot be cancelled by back or outside touches, so only the OK button,
            // handled by DirectoryErrorListener, closes it.
            errorDialog = new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(activity.getString(R.string.a_title_error))
                .setMessage(activity.getString(R.string.a_msg_dir_check_error_msg))
                .setNeutralButton(R.string.ok, clickListener)
                .create();
            // An exception thrown while showing is printed rather than passed to the caller.
            // errorDialog then holds a dialog that is not showing, so the next call replaces it.
            try
            {
                errorDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void dismissDirectoryErrorDialog()
    {
        if (errorDialog != null && errorDialog.isShowing())
        {
            try
            {
                errorDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null activity skips every check. The directory dialog appears only when storage is not
     * even readable, while both space checks always run afterwards.
     */
    public static void checkStorageOnStart(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        if (!checkExternalStorage(false))
        {
            showDirectoryErrorDialog(activity);
        }
        ensureExternalSpace(activity);
        ensureInternalSpace(activity);
    }
}
