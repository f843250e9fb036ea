/*
 * Runs the note editor screen. parseIntent reads the launching intent, the fragment arguments and
 * any saved bundle, and picks one entry mode: a scanner annotation, a shared image or text, a
 * memo, a new note, a restored note, a new page or editing an existing page. It then either builds
 * a Note at once or records what to open. The view setup wires the drawing view, the toolbars, the
 * page manager popup and the voice recorder. Opening, loading, saving and image insertion run as
 * tasks on one static HandlerThread, posted with this fragment as token, and report back through
 * uiHandler messages. The helper tasks and listeners get `this` and share state through
 * package-visible fields such as note, page, busy and ready.
 */
package com.pelrofen.notes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hciilab.digitalink.core.PenType;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.location.LocationUtil;
import com.pelrofen.note.engine.NoteEngine;
import com.pelrofen.note.engine.callback.ElementCallback;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.NoteListener;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.model.PageLoader;
import com.pelrofen.note.engine.paper.BitmapPaper;
import com.pelrofen.note.engine.paper.PaperBackground;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.note.engine.tool.EraserTool;
import com.pelrofen.note.engine.tool.PenTool;
import com.pelrofen.note.engine.tool.TextTool;
import com.pelrofen.note.engine.tool.ToolChangeListener;
import com.pelrofen.note.engine.tool.ToolGroup;
import com.pelrofen.note.engine.tool.ToolResources;
import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.note.engine.view.ElementSelectView;
import com.pelrofen.note.stats.ActionStats;
import com.pelrofen.note.stats.EventTracker;
import com.pelrofen.notes.R;
import com.pelrofen.notes.activity.DeferredBitmapSet;
import com.pelrofen.notes.activity.MapActivity;
import com.pelrofen.notes.adapter.BasePageAdapter;
import com.pelrofen.notes.adapter.NotePageAdapter;
import com.pelrofen.notes.adapter.PenTypeAdapter;
import com.pelrofen.notes.adapter.ShadingAdapter;
import com.pelrofen.notes.app.DialogFactory;
import com.pelrofen.util.CacheManager;
import com.pelrofen.util.CommonUtil;
import com.pelrofen.util.DeviceUtil;
import com.pelrofen.util.MemoryCache;
import com.pelrofen.util.NoteDbUtil;
import com.pelrofen.util.PaperUtil;
import com.pelrofen.util.PlayerController;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.EditGridController;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.TransitionWrapper;
import com.pelrofen.view.util.PopupManager;
import com.pelrofen.view.util.SlidingPopupWindow;
import com.pelrofen.view.util.TabletToolbar;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.io.File;
import java.io.IOException;
import java.util.Observer;

public class EditNoteFragment extends Fragment implements NoteListener, DeferredBitmapSet {
    /**
     * The message sent to uiHandler after addTextElement has placed a text element.
     */
    private static final int ADD_TEXT = 1009;
    /**
     * Passed to saveNoteWithMessage by saveAndBack as the message to send once saving ends, or at
     * once if nothing changed.
     */
    private static final int CANCEL = 1004;
    /**
     * The dialog ids are keys in the dialogs cache and the cases handled by createDialog.
     */
    private static final int DIALOG_PROGRESS = 101;
    private static final int DIALOG_SAVING = 102;
    private static final int DIALOG_NEED_UPDATE = 103;
    /**
     * request codes
     */
    private static final int FROM_ALBUM = 800;
    /**
     * The request codes are compared in onActivityResult to decide how the returned image is
     * found: the capture path for the camera, the returned intent data for the album and the map.
     */
    private static final int FROM_CAPTURE = 801;
    private static final int FROM_MAP = 802;
    /**
     * Sent to uiHandler with a 450 ms delay by loadCurrentPage, so the wait indicator appears only
     * for slow loads.
     */
    private static final int LOAD_PAGE_DELAY = 1013;

    /**
     * Static, so every instance of this fragment shares one load thread and handler.
     * initLoadThread creates them only once.
     */
    private static HandlerThread loadThread;
    /**
     * Every task is posted with the fragment instance as token, so
     * removeCallbacksAndMessages(this) in saveEditState drops only this fragment's queued work.
     */
    private static Handler loadHandler;

    /**
     * Keeps the process handler that was in place before onCreate installed CrashHandler.
     * onDestroy puts it back and nulls this field.
     */
    static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Static, so it outlives the fragment instance. It is set when a memo is created or opened and
     * cleared in onDestroy when the open note is a memo. The MEMO branch of parseIntent refuses a
     * second memo editor while it is true.
     */
    public static boolean memoOpened = false;
    // for picture
    float rotation;
    /**
     * Text taken from a shared text intent. Its presence is checked when the share is parsed, so
     * it is non-empty whenever that branch goes on to create a note.
     */
    String sharedText;
    /**
     * Work to run after the note has loaded. The memo record button sets it to a BeginRecordTask.
     */
    Runnable pendingRunnable;
    boolean fromScanner;

    /**
     * For the scanner mode these hold the scanned bitmap, the ink file and the bitmap's rotation,
     * all read from intent extras.
     */
    String bitmapPath;
    int bitmapRotation;
    /**
     * Restored from the saved bundle only. It tells whether the scanner bitmap was already turned,
     * so the width and height are not swapped a second time.
     */
    boolean scannerBmpRotated;
    String filePath;

    /**
     * The decoded bounds of the scanner bitmap, swapped when the rotation is an odd multiple of 90
     * degrees that has not been applied yet.
     */
    int bitmapWidth;

    int bitmapHeight;

    /**
     * Guards registerSPenHover and unregisterSPenHover, so repeated calls from onDestroyView and
     * onDestroy do nothing after the first.
     */
    private boolean spenListening;
    Note note;
    Page page;
    /**
     * Taken from the first page when a note is opened. addEmptyPage uses it for new pages and
     * addTextElement uses it to cap text width.
     */
    int pageWidth;
    int pageHeight;
    private PenSetting penSetting;
    ToolGroup toolGroup;
    private PenType.OnPenRangeChangeListener penRangeListener;
    private ElementCallback elementCallback;
    NotePageAdapter pageAdapter;
    // page list info
    PopupWindow pageWindow;
    private ProgressBar loadProgress;
    PlayerController recorder;
    /**
     * Set true while a note is opening, a page is loading or a switch is in progress. While it is
     * true, save, page switching and state capture in onSaveInstanceState are skipped.
     */
    boolean busy;
    /**
     * Zero-based index of the page to show, taken from the arguments or the restore extras.
     */
    int pageId;
    /**
     * Page count passed in the arguments. It seeds the page indicator before the note has loaded.
     */
    private int pageCount;
    private int popupMaxWidth;
    String notePath;
    PageSelectListener pageSelectListener;
    Activity activity;
    ViewGroup toolbarContainer;
    PopupManager popupManager;
    private View rootView;
    private View bottomBar;
    private TextView pageIndicator;
    // management popup
    View managePopupView;
    HorizontalListView pageList;
    TransitionWrapper transitionWrapper;
    private EditGridController transitionListener;
    DrawViewGroup drawView;
    ElementSelectView selectView;
    TabletToolbar toolbarHelper;
    ImageView nextLineView;
    ImageView lineEnterView;
    ImageView bookmarkView;
    /**
     * Read once from resources, the first time updateBookmarkPosition runs, then reused.
     */
    private int bookmarkMarginLeft;
    /**
     * Set to -1 for a note created here, which has no database row yet. Otherwise it comes from
     * the memo query, the arguments or the restore extras.
     */
    long noteId;
    // for new note and new page
    String noteTitle;
    private int noteCover;
    private int noteShading;
    String voicePath;
    int voiceDuration;
    /**
     * Image path waiting to be inserted. It is the camera output path while the camera runs, a
     * shared image path, or an image held back by insertImage until a page exists. It is saved
     * across recreation.
     */
    String pendingImagePath;
    float scale = 1.0F;

    /**
     * Reports S Pen hover over the toolbar container and pen detachment from the activity.
     */
    private SPenEventLibrary spenLibrary = new SPenEventLibrary();

    /**
     * Entry flags set by parseIntent. Exactly one mode applies per launch: isNewNote for created
     * notes, noteOpened with newPage or editMode for existing notes, and restoreNote for a
     * restored note.
     */
    boolean isNewNote = false;
    boolean noteOpened = false;
    boolean newPage = false;
    boolean editMode = false;
    boolean restoreNote = false;
    /**
     * These listeners and the handler are built with this fragment, so they reach its fields
     * directly instead of through callbacks.
     */
    private ToolChangeListener engineListener = new ToolChangeHandler(this);
    private View.OnClickListener clickListener = new BottomBarClickListener(this);
    Observer pageObserver = new PageObserver(this);
    /**
     * Set true only at the end of parseIntent when no branch returned early. It is cleared in
     * onDestroy. preloadPages does nothing while it is false.
     */
    boolean ready = false;
    boolean pageLoaded = false;
    /**
     * Set when an opened note already has pages, so its page size is known.
     */
    boolean hasPageData = false;
    /**
     * True only for a note built by createNote. deleteTempFiles then removes the whole note
     * directory instead of just clearing temporary files.
     */
    private boolean newNoteCreated = false;
    /**
     * Set when the fragment is recreated from a bundle and cleared by go2Capture. onActivityResult
     * ignores a camera result while it is true.
     */
    boolean hasAddImage = false;
    /**
     * Kept up to date by onConfigurationChanged. The scanner toolbar reads it to decide which
     * margin and dimension to set.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    Handler uiHandler = new EditHandler(this);
    /**
     * Caches each dialog by its DIALOG_ id, so showDialog builds it once and later calls show the
     * same instance again.
     */
    private SparseArray<Dialog> dialogs = new SparseArray<>(3);

    /**
     * The first instance creates the thread and handler. Later instances reuse them, because both
     * fields are static and non-null. The second HandlerThread argument is the thread priority.
     */
    private void initLoadThread() {
        if (loadThread == null) {
            CommonUtil.logDebug("EditNoteFragment", "initLoadThread()");
            loadThread = new HandlerThread("load thread", 6);
            loadThread.start();
            loadHandler = new Handler(loadThread.getLooper());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Installs CrashHandler as the process default handler after saving the previous one. It then
     * clears the shared bitmap cache and parses the entry mode. Nothing is parsed when onAttach
     * has not supplied the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.logDebug("EditNoteFragment", "onCreate");

        defaultExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        super.onCreate(savedInstanceState);

        // activity is set only in onAttach. Without it parseIntent cannot read the launching
        // intent, so the host activity is finished instead.
        if (activity == null) {
            CommonUtil.logError("EditNoteFragment", "finish for mActivity null");
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {

            // Empties the shared bitmap cache and asks for a collection, so bitmaps from an
            // earlier note do not linger while a new one loads.
            CacheManager.getCache().clear();
            System.gc();

            orientation = activity.getResources().getConfiguration().orientation;
            CommonUtil.logDebug("EditNoteFragment", "onCreate ScreenOrientation:"
                    + orientation);
            initLoadThread();

            // A non-null bundle here means recreation. parseIntent uses it to restore pending
            // image state and the saved note location.
            parseIntent(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used for resources, intents, preferences and dialogs throughout
        // the fragment.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registers a detachment listener on the activity and a hover listener on toolbarContainer.
     * Any exception is logged and leaves spenListening false, so a later call tries again.
     */
    private void registerSPenHover() {
        if (!spenListening) {
            try {
                spenLibrary.registerSPenDetachmentListener(activity,
                        new SPenDetachListener(this));
                spenLibrary.setSPenHoverListener(toolbarContainer,
                        new SPenHoverHandler(this));
                spenListening = true;
            } catch (Exception e) {
                CommonUtil.logWarn("EditNoteFragment", e.getMessage());
            }
        }
    }

    /**
     * The flag is cleared even when unregistering throws, so a failed unregister is not tried
     * again.
     */
    private void unregisterSPenHover() {
        if (spenListening) {
            try {
                spenLibrary.unregisterSPenDetachmentListener(activity);
                spenLibrary.setSPenHoverListener(toolbarContainer, null);
            } catch (Exception e) {
                CommonUtil.logWarn("EditNoteFragment", e.getMessage());
            }
            spenListening = false;
        }
    }

    /**
     * Returns true, and shows the update dialog, when the file's supported range does not include
     * 1.0. For example, min 0.5 and max 1.2 pass, while min 1.1 fails. When the extras are absent,
     * max defaults to 0, which is below 1.0, so the check fails.
     */
    private boolean checkScannerVersion(float minVer, float maxVer) {
        if (minVer > 1.0F || maxVer < 1.0F) {
            CommonUtil.logInfo("EditNoteFragment", "file from scanner is over current version");
            showDialog(DIALOG_NEED_UPDATE);
            return true;
        }
        return false;
    }

    /**
     * Turns the editor into the scanner annotation layout. It hides the mode, background, font,
     * photo and voice buttons and resizes pencil, eraser, redo and undo to the scanner size with
     * scanner icons. It cuts the pen type popup to two choices, hides the tablet toolbar, bottom
     * bar and towView, and swaps the action bar and page backgrounds.
     */
    private void setupScannerToolbar() {
        if (toolbarContainer != null) {
            toolbarContainer.findViewById(
                    R.id.imageView_chagemode).setVisibility(
                    View.GONE);
            int[] hideIds = new int[]{R.id.imageView_background, R.id.imageView_font,
                    R.id.imageView_photo, R.id.imageView_voice};
            for (int hide : hideIds) {
                toolbarContainer.findViewById(hide)
                        .setVisibility(View.GONE);
            }

            // set background
            int size = activity.getResources().getDimensionPixelSize(
                    R.dimen.scanner_toolbar_size);
            int padding = activity
                    .getResources()
                    .getDimensionPixelSize(
                            R.dimen.scanner_toolbar_margin);
            ImageView pencil = (ImageView) toolbarContainer
                    .findViewById(R.id.imageView_pencil);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pencil
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            // In portrait the panel gets a fixed height and in landscape a fixed width, so the
            // pencil's first margin is set on the matching axis: left in portrait, top in
            // landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.leftMargin = padding;
            } else {
                lp.topMargin = padding;
            }
            pencil.setImageResource(R.drawable.scanner_toolbar_markpen);

            ImageView eraser = (ImageView) toolbarContainer
                    .findViewById(R.id.imageView_erase);
            eraser.setImageResource(R.drawable.scanner_toolbar_eraser);
            lp = (RelativeLayout.LayoutParams) eraser
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            ImageView redo = (ImageView) toolbarContainer
                    .findViewById(R.id.imageView_redo);
            redo.setImageResource(R.drawable.scanner_toolbar_redo);
            lp = (RelativeLayout.LayoutParams) redo
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            ImageView undo = (ImageView) toolbarContainer
                    .findViewById(R.id.imageView_undo);
            undo.setImageResource(R.drawable.scanner_toolbar_undo);
            lp = (RelativeLayout.LayoutParams) undo
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            View panel = toolbarContainer
                    .findViewById(R.id.linearLayout_panel);
            panel.setBackgroundResource(R.drawable.scanner_toolbar_bg);
            lp = (RelativeLayout.LayoutParams) panel
                    .getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.height = size;
            } else {
                lp.width = size;
            }
            // Popup 1 holds the pen type list. Its adapter gets two icons and a new click listener
            // bound to this adapter and window.
            PopupWindow penWindow = popupManager.getPopup(1);
            HorizontalListView penTypeField = (HorizontalListView) penWindow
                    .getContentView()
                    .findViewById(R.id.pen_field);
            PenTypeAdapter penAdapter = (PenTypeAdapter) penTypeField
                    .getListAdapter();
            penAdapter.setPenIcons(new int[]{R.drawable.sketch_mark,
                    R.drawable.sketch_hightlight});
            penTypeField.setOnItemClickListener(new PenTypeClickListener(this, penAdapter, penWindow));
        }
        if (toolbarHelper != null) {
            toolbarHelper.hide();
        }
        // bottomBar and drawView are already set, because initViews assigns them before calling
        // this method.
        bottomBar.setVisibility(View.GONE);
        drawView.findViewById(R.id.towView).setVisibility(View.GONE);
        // Lets the drawing view take up the space freed by the hidden bottom bar and towView.
        drawView.updateLayout();

        if (((ActionBarActivity) activity).getCompatActionBar() != null) {
            ((ActionBarActivity) activity).getCompatActionBar().setBackgroundDrawable(
                    activity.getResources().getDrawable(
                            R.drawable.scanner_actionbar_bg));
        }

        // set background
        activity.findViewById(R.id.note_page_root)
                .setBackgroundResource(R.drawable.scanner_background);
        // On phones the drawing view also gets the scanner background. On tablets only the page
        // root does.
        if (!DeviceUtil.isTablet(activity)) {
            drawView.findViewById(R.id.drawView)
                    .setBackgroundResource(R.drawable.scanner_background);
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. When note_saved is true, it rewrites the
     * activity intent into a RESTORE_NOTE request carrying the saved path, page index and note id,
     * so the RESTORE_NOTE branch of parseIntent reopens it. Missing page or id values default to
     * -1.
     */
    private void restoreState(Bundle extras) {
        if (extras != null && extras.getBoolean("note_saved")) {
            CommonUtil.logInfo("EditNoteFragment", "restore when onCreate");
            String path = extras.getString("saved_path");
            int page = extras.getInt("saved_page_num", -1);
            long nid = extras.getLong("saved_note_id", -1L);

            Intent intent = activity.getIntent();
            intent.setAction("com.pelrofen.note.RESTORE_NOTE");
            intent.putExtra("arg_note_path", path);
            intent.putExtra("arg_page_id", page);
            intent.putExtra("arg_note_id", nid);

            // Clears the fragment arguments, so an arg_action there cannot override the rewritten
            // RESTORE_NOTE action later in parseIntent.
            Bundle localExtra = getArguments();
            if (localExtra != null) {
                localExtra.clear();
            }
        }
    }

    /**
     * Sends message 1007 first. It then removes this fragment's queued load tasks before posting
     * SaveStateTask, so the save is not itself cancelled. The recorder is stopped first so a
     * running recording is attached to the page before its state is written.
     */
    final void saveEditState() {
        if (note != null && page != null) {
            // save opened note
            uiHandler.obtainMessage(1007).sendToTarget();
            loadHandler.removeCallbacksAndMessages(this);
            stopRecorder(page);
            if (popupManager != null) {
                popupManager.dismissAll();
            }
            postOnLoadThread(new SaveStateTask(this));
        }
    }

    /**
     * Sets the entry mode from three sources, in order of priority: the scanner action, then a
     * fragment argument arg_action, then the intent action as possibly rewritten by restoreState.
     * Every failing branch finishes the activity and returns before ready is set.
     */
    private void parseIntent(Bundle extras) {
        if (extras != null) {
            // A non-null saved bundle means the fragment is being recreated. onActivityResult then
            // ignores the result of a camera started before it, and the memo capture branch does
            // not open the camera again while a pending path exists.
            hasAddImage = true;
            pendingImagePath = extras.getString("add_image_path");
        }
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        // equals is called on the intent action, so a launching intent must carry an action.
        fromScanner = action.equals("com.pelrofen.note.FROM_SCANNER");
        if (!fromScanner) {
            restoreState(extras);
            // Read again because restoreState may have replaced the action with RESTORE_NOTE.
            action = intent.getAction();
        }

        Bundle args = getArguments();
        if (args != null) {
            String tmp = args.getString("arg_action");
            if (tmp != null) {
                action = tmp;
            }
        }
        if (fromScanner) {
            bitmapPath = intent.getStringExtra("bitmap_path");
            filePath = intent.getStringExtra("file_path");
            bitmapRotation = intent.getIntExtra("bitmap_rotation", 0);
            // The rotated flag is only known after a recreation. A first launch starts from false.
            scannerBmpRotated = (extras != null) ? extras.getBoolean("scanner_bmp_rotated", false) : false;

            // Both versions default to 0. A missing max version makes checkScannerVersion fail and
            // show the update dialog.
            float minVersion = intent.getFloatExtra("ink_min_version", 0);
            float maxVersion = intent.getFloatExtra("ink_max_version", 0);
            CommonUtil.logDebug("EditNoteFragment", "From Scanner>>>bmp:" + bitmapPath + ",file:" + filePath
                    + ",rotate:" + bitmapRotation + ",minVersion:"
                    + minVersion + ",maxVersion:" + maxVersion);
            if (checkScannerVersion(minVersion, maxVersion)) {
                return;
            }
            if (DeviceUtil.prefersLandscape(activity)) {
                CommonUtil.logDebug("EditNoteFragment", "use land layout for scanner");
                CommonUtil
                        .setScreenOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // inJustDecodeBounds fills only outWidth and outHeight, without allocating the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(
                    bitmapPath, options);
            // Swaps the sides when a 90 or 270 degree turn is still to be applied. For example, a
            // 3000x2000 file with rotation 90 gives bitmapWidth 2000 and bitmapHeight 3000.
            // Rotation 180, or an already rotated bitmap, keeps 3000x2000.
            if (!scannerBmpRotated
                    && bitmapRotation % 180 != 0) {
                bitmapWidth = options.outHeight;
                bitmapHeight = options.outWidth;
            } else {
                bitmapWidth = options.outWidth;
                bitmapHeight = options.outHeight;
            }

            createNote(
                    activity
                            .getString(R.string.a_title_annotation),
                    0, 6);
            isNewNote = true;
        } else if (action.equals("android.intent.action.SEND")) {
            Uri uri = intent.getData();
            String type = intent.getType();
            CommonUtil.logDebug("EditNoteFragment", "From Share>>>uri:" + uri + " type: " + type);
            if (type.startsWith("image")) {
                // Senders may put the image in EXTRA_STREAM rather than in the intent data, so
                // that is tried next.
                if (uri == null) {
                    uri = (Uri) intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                }
                if (uri == null || "".equals(uri.toString().trim())) {
                    CommonUtil.logError("EditNoteFragment", "no file found, finish.");
                    activity.finish();
                    return;
                }
                pendingImagePath = CommonUtil.getPathFromUri(activity, uri);
                if (!TextUtils.isEmpty(pendingImagePath)) {
                    // Maps the EXIF orientation to degrees. Any other value, and any IOException,
                    // leaves 0.
                    int degree = 0;
                    try {
                        ExifInterface exif = new ExifInterface(pendingImagePath);
                        int attr = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, 0);
                        switch (attr) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    rotation = degree;
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_picture_not_exist, Toast.LENGTH_LONG).show();
                }
            } else if (type.startsWith("text")) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (TextUtils.isEmpty(sharedText)) {
                    CommonUtil.logError("EditNoteFragment", "no text, finish.");
                    activity.finish();
                    return;
                }
            }
            createNote(generateDefaultTitle(), 0, 6);
            isNewNote = true;
        } else if (action.equals("com.pelrofen.note.MEMO")) {
            // The static memoOpened flag means another editor instance holds the memo, so this
            // launch is counted and dropped.
            if (memoOpened) {
                CommonUtil.logError("EditNoteFragment", "has memo instance, finish.");
                EventTracker.trackEvent(activity,
                        "Widget", "Button Action", "Widget Btn Memo Editing", 0L);
                ActionStats.record(5005);
                Toast.makeText(activity.getApplicationContext(),
                        R.string.a_msg_memo_opened, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // memo_type selects an extra action: 802 starts recording after the load, 801 opens
            // the camera, and any other value, including the default, only adds a page.
            int type = intent.getIntExtra("memo_type", 800);

            CommonUtil.logDebug("EditNoteFragment", "New Memo>>type:" + type);
            Cursor memo = NoteDbUtil.queryMemo(activity);

            // With an existing memo row, its path and id are kept so that note is opened and given
            // a new page. Without one, a memo note is created with cover -1 and shading 1. A null
            // cursor leaves notePath unset.
            if (memo != null) {
                if (memo.moveToNext()) {
                    notePath = memo.getString(memo.getColumnIndex("_data"));
                    noteId = memo.getLong(memo.getColumnIndex("_id"));
                    noteTitle = activity.getString(R.string.a_memo_title);
                    noteOpened = true;
                    newPage = true;
                } else {
                    createNote(
                            activity
                                    .getString(R.string.a_memo_title),
                            -1, 1);
                    note.setMemo();
                    memoOpened = true;
                    isNewNote = true;
                }
                memo.close();
            }
            int code = 5001;
            String tag = "Widget Btn New Page";
            switch (type) {
                case 802:
                    tag = "Widget Btn Record";
                    pendingRunnable = new BeginRecordTask(this);
                    code = 5003;
                    break;
                case 801:
                    tag = "Widget Btn Capture";
                    // pendingImagePath is non-null here only after a recreation restored it. In
                    // that case the camera is not opened again.
                    if (pendingImagePath == null) {
                        go2Capture();
                    }
                    code = 5002;
                    break;
            }
            EventTracker.trackEvent(activity, "Widget", "Button Action",
                    tag, 0L);
            ActionStats.record(code);
        } else if (action.equals("com.pelrofen.note.NEW")) {
            CommonUtil.logDebug("EditNoteFragment", "New Note");
            String title = intent.getStringExtra("arg_title");
            if (TextUtils.isEmpty(title)) {
                title = generateDefaultTitle();
            }
            // The cover defaults to 0 and the shading to 6, the same values the scanner and share
            // branches pass to createNote.
            int cover = intent.getIntExtra("arg_cover", 0);
            int shading = intent.getIntExtra("arg_shading", 6);

            createNote(title, cover, shading);
            isNewNote = true;
        } else if (action.equals("com.pelrofen.note.RESTORE_NOTE")) {
            CommonUtil.logDebug("EditNoteFragment", "Restore Note");
            // A missing page index defaults to the first page. restoreNote later makes openNote
            // mark the note modified, so the restored edits still need a save.
            pageId = intent.getIntExtra("arg_page_id", 0);
            notePath = intent.getStringExtra("arg_note_path");
            noteId = intent.getLongExtra("arg_note_id", -1L);
            if (notePath == null) {
                CommonUtil.logError("EditNoteFragment", "Restore error>>>finish");
                activity.finish();
                return;
            }
            restoreNote = true;
        } else if (action.equals("com.pelrofen.note.NEW_PAGE")) {
            CommonUtil.logDebug("EditNoteFragment", "Add Page for Note");
            // This branch reads everything from the fragment arguments. pageId defaults to -1 and
            // pageCount to 1, and a missing id or path ends the screen.
            pageId = args.getInt("arg_page_id", -1);
            pageCount = args.getInt("arg_page_count", 1);
            noteId = args.getLong("arg_note_id", -1L);
            notePath = args.getString("arg_note_path");
            if (noteId == -1L || notePath == null) {
                CommonUtil.logError("EditNoteFragment", "ACTION_PAGE_NEW>>>NoteId invalid>>>finish");
                activity.finish();
                return;
            }
            noteOpened = true;
            newPage = true;

        } else {
            // The default mode edits an existing page. It needs a valid note id, a non-negative
            // page index and a path, or the activity is finished.
            CommonUtil.logDebug("EditNoteFragment", "Edit Page");
            noteId = args.getLong("arg_note_id", -1L);
            pageId = args.getInt("arg_page_id", -1);
            pageCount = args.getInt("arg_page_count", 1);
            notePath = args.getString("arg_note_path");
            if (noteId == -1L || pageId < 0 || notePath == null) {
                CommonUtil.logError("EditNoteFragment", "NoteId invalid>>>finish");
                activity.finish();
                return;
            }
            noteOpened = true;
            editMode = true;
        }
        // Reached only when no branch returned early, so ready marks a usable entry mode.
        ready = true;
    }

    /**
     * Builds an in-memory note. The current time is passed to the Note constructor both as a
     * string and as a long. The note gets the screen's xdpi and this fragment as listener.
     * notePath is then taken from the note, and newNoteCreated is set so deleteTempFiles removes
     * the whole directory on discard.
     */
    private void createNote(String title, int cover, int shading) {
        CommonUtil.logDebug("EditNoteFragment", "new note(" + title + "," + cover + "," + shading + ")");
        noteId = -1L;
        long t = System.currentTimeMillis();
        note = new Note(
                title, String.valueOf(t), t);
        note
                .setXdpi(activity.getResources().getDisplayMetrics().xdpi);
        note.setNoteListener(this);
        note.setCover(cover);
        notePath = note.getPath();
        noteTitle = title;
        noteCover = cover;
        noteShading = shading;
        newNoteCreated = true;
    }

    /**
     * Runs the open synchronously on the calling thread and returns true on success. Message 1006
     * is sent and busy is set first. Exceptions from NoteEngine.open are logged, and a null note
     * finishes the activity. A memo is retitled with the memo string, and the page size is taken
     * from the first page when any page exists.
     */
    boolean openNote(String data) {
        boolean loaded = false;
        CommonUtil.logDebug("EditNoteFragment", "open note>>>path:" + data);
        uiHandler.sendEmptyMessage(1006);
        busy = true;
        try {
            // Cleared before opening, so deleteTempFiles on an opened note only clears its
            // temporary files and keeps the note directory.
            newNoteCreated = false;
            note = NoteEngine.open(data);
        } catch (Exception e) {
            CommonUtil.logError("EditNoteFragment", e.getMessage());
        }
        if (note == null) {
            CommonUtil.logError("EditNoteFragment", "open note failed");
            activity.finish();
        } else {
            if (note.isMemo()) {
                memoOpened = true;
                note.setTitle(activity.getString(R.string.a_memo_title));
            }
            noteTitle = note.getTitle();
            noteCover = note.getCover();
            note.setNoteListener(this);
            // The state save wrote the current edits to the note's files. Marking the note
            // modified keeps hasUnsavedChanges true, so the save dialog still appears on back.
            if (restoreNote) {
                // the state save wrote the files, but the note is still to be saved
                note.setModified(true);
            }
            if (note.getPageCount() > 0) {
                Page firstPage = note.getPage(0);
                pageWidth = firstPage.getPageWidth();
                pageHeight = firstPage.getPageHeight();
                hasPageData = true;
            }
            loaded = true;
        }
        return loaded;
    }

    /**
     * Appends a page to the end of the note without switching to it. Callers follow with
     * switchPage. A scanner page uses the scanned bitmap as paper. Other pages copy the last
     * page's shading, or use noteShading when the note has no pages yet.
     */
    final void addEmptyPage() {
        CommonUtil.logDebug("EditNoteFragment", "New Empty Page");

        PaperBackground paper;
        if (fromScanner) {
            paper = new BitmapPaper(
                    new File(bitmapPath), -1);
        } else {
            if (note.getPageCount() > 0) {
                noteShading = note.getPage(note.getPageCount() - 1).getPaper()
                        .getShadingId();
            }
            paper = PaperUtil
                    .createPaper(activity, noteShading);
        }
        page = note.addPage(pageWidth,
                pageHeight, false);
        page
                .setPaper(paper);
        // Rebinds the element callback to the drawing view and reports no selection.
        attachElementListener();
    }

    final void postPageTask() {
        postOnLoadThread(new PageTask(this));
    }

    /**
     * Shows the progress dialog before posting, so it appears while OpenNoteTask runs on the load
     * thread.
     */
    void loadNoteAsync(final String path, final int pageId) {
        showDialog(DIALOG_PROGRESS);
        postOnLoadThread(new OpenNoteTask(this, path, pageId));
    }

    /**
     * Does nothing when page is null. Otherwise it sets busy and hands the load to the load
     * thread.
     */
    private void loadCurrentPage() {
        CommonUtil.logDebug("EditNoteFragment", "loadPage:" + page);
        if (page != null) {
            busy = true;
            // 延迟显示等待界面，当加载太快时避免闪烁显示
            if (!isDialogShowing(DIALOG_PROGRESS)) {
                uiHandler.sendEmptyMessageDelayed(LOAD_PAGE_DELAY, 450L);
            }
            postOnLoadThread(new LoadPageTask(this));
        }
    }

    /**
     * Loads the pages pageNum steps before and after the current one, then schedules a PreloadTask
     * with the same pageNum on the load thread after 100 ms. For example, current index 3, 5 pages
     * and pageNum 1 load pages 4 and 2. It stops without rescheduling when neither neighbour
     * exists or when the loader refuses one. The delayed post carries no fragment token, so
     * saveEditState does not remove it.
     */
    final void preloadPages(int pageNum) {
        CommonUtil.logDebug("EditNoteFragment", "tryPreloadPages");
        if (!ready) {
            CommonUtil.logDebug("EditNoteFragment", "abandon PreloadPages");
        } else {
            final PageLoader loader = note.getPageLoader();
            boolean hasPrev = note.getCurrentIndex() - pageNum >= 0;
            boolean hasNext = note.getCurrentIndex() + pageNum < note.getPageCount();
            if (hasPrev || hasNext) {
                if (hasNext) {
                    Page nextPage = note.getPage(note.getCurrentIndex()
                            + pageNum);
                    if (loader.canLoad(nextPage)) {
                        loader.load(nextPage);
                    } else {
                        return;
                    }
                }
                if (hasPrev) {
                    Page prevPage = note.getPage(note.getCurrentIndex()
                            - pageNum);
                    if (loader.canLoad(prevPage)) {
                        loader.load(prevPage);
                    } else {
                        return;
                    }
                }
                loadHandler.postDelayed(new PreloadTask(this, pageNum), 100L);
            }
        }
    }

    /**
     * The message differs for scanner annotations. Save and discard go to their own listeners.
     * Cancelling leaves the editor open.
     */
    private void showSaveDialog() {
        int messageId;
        if (fromScanner) {
            messageId = R.string.a_msg_save_annotation;
        } else {
            messageId = R.string.a_msg_save_note;
        }
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.a_title_save_note)
                .setMessage(messageId)
                .setPositiveButton(R.string.a_btn_save,
                        new SaveClickListener(this))
                .setNegativeButton(R.string.a_btn_discard,
                        new DiscardClickListener(this))
                .setCancelable(true).create().show();
    }

    final void showProgress() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The layout is inflated without a parent. initPenPreferences runs before initViews because
     * initPenListeners, reached from initViews, reads penSetting. S Pen hover is registered last,
     * once the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        CommonUtil.logDebug("EditNoteFragment", "onCreateView");
        rootView = View.inflate(activity, R.layout.fragment_edit_note, null);

        initPenPreferences();
        initViews();
        registerSPenHover();
        return rootView;
    }

    /**
     * Places the bookmark at the page rectangle's top-left corner, moved right by a fixed margin.
     * For example, rect.left 40.7 with a 24 px margin gives leftMargin 64. Its selected state
     * mirrors the page's bookmark flag.
     */
    final void updateBookmarkPosition() {
        if (page != null) {
            if (bookmarkMarginLeft == 0) {
                bookmarkMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.bookmark_margin_left);
            }
            RectF rect = drawView.getPageRect();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bookmarkView
                    .getLayoutParams();
            params.leftMargin = (int) (rect.left + bookmarkMarginLeft);
            params.topMargin = (int) rect.top;
            bookmarkView.setSelected(page.isBookmarked());

            bookmarkView.requestLayout();
        }
    }

    /**
     * Order matters: bottomBar is found before the page indicator is updated, toolGroup is taken
     * from the drawing view before initPenListeners uses it, and setupScannerToolbar runs last
     * because it needs drawView and bottomBar.
     */
    private void initViews() {
        loadProgress = (ProgressBar) rootView.findViewById(R.id.loadProgress);
        bottomBar = rootView.findViewById(R.id.note_page_bottombar);
        pageIndicator = (TextView) bottomBar
                .findViewById(R.id.page_indicator);

        int[] bottombarOnClickIds = new int[]{R.id.page_indicator,
                R.id.pre_page, R.id.next_page};

        for (int id : bottombarOnClickIds) {
            bottomBar.findViewById(id).setOnClickListener(
                    clickListener);
        }

        // pageCount is positive only when the arguments supplied it, that is in the edit and
        // new-page modes, so the indicator can show before the note loads.
        if (pageCount > 0) {
            updatePageIndicator(pageId, pageCount);
        }

        drawView = (DrawViewGroup) rootView.findViewById(R.id.drawViewGroup);
        // Tablets get a separate toolbar whose OK button is wired here. The drawing view is relaid
        // out to make room for it.
        if (DeviceUtil.isTablet(activity)) {
            toolbarHelper = new TabletToolbar(activity,
                    (ViewGroup) rootView, orientation == Configuration.ORIENTATION_LANDSCAPE);
            View ok = toolbarHelper
                    .findButton(R.id.action_ok);
            if (ok != null) {
                ok.setOnClickListener(new OkClickListener(this));
            }
            drawView.updateLayout();
        }

        drawView
                .setPageFlipListener(new PageFlipListener(this));
        drawView
                .setTouchListener(new DrawTouchListener(this));

        // One listener instance serves both the drawing view's toolbar and the tablet toolbar, so
        // both routes end in the same handling.
        ToolbarActionListener listener = new ToolbarActionListener(
                this);
        drawView.setToolbarActionListener(listener);
        if (toolbarHelper != null) {
            toolbarHelper.setToolbarActionListener(listener);
        }
        // selectView gets a frame, padding and a delete button. Deleting a selected element is
        // handled by ElementDeleteListener.
        toolGroup = drawView.getToolGroup();
        toolGroup.setOnToolChangeListener(engineListener);
        selectView = (ElementSelectView) drawView
                .findViewById(R.id.selectView);
        selectView.setFrameResource(R.drawable.selectd_frame);
        selectView.setFramePadding(activity.getResources().getDimensionPixelSize(R.dimen.frame_padding));
        selectView.setDeleteButton(activity.getResources().getDrawable(R.drawable.ic_delete_element), 1, 1);
        selectView
                .setOnDeleteListener(new ElementDeleteListener(this));

        nextLineView = (ImageView) drawView
                .findViewById(R.id.nextLine);

        lineEnterView = (ImageView) rootView
                .findViewById(R.id.lineEnter);

        bookmarkView = (ImageView) drawView
                .findViewById(R.id.add_bookmark);
        bookmarkView.setOnClickListener(new BookmarkClickListener(this));

        drawView.setCanvasSizeListener(new CanvasSizeListener(this));

        // for scanner
        View backgrand = rootView.findViewById(R.id.imageView_background);
        if (backgrand != null) {
            backgrand.setOnClickListener(new BackgroundClickListener(this));
            if (fromScanner) {
                backgrand.setVisibility(View.GONE);
            }
        }

        initPenListeners();

        if (fromScanner) {
            setupScannerToolbar();
        }
    }

    public PenSetting getPenSetting() {
        return penSetting;
    }

    /**
     * Scanner mode and normal editing keep pen settings in separate preference files, and scanner
     * mode always starts with pen type 1. When a toolbar is set, the pencil icon matches pen types
     * 1, 3, 4, 5 and 6. Any other type keeps the current icon.
     */
    private void initPenPreferences() {
        if (activity != null) {
            SharedPreferences prefs;
            if (fromScanner) {
                prefs = activity.getSharedPreferences(
                        "scanner_pen_setting", Context.MODE_PRIVATE);
            } else {
                prefs = activity.getSharedPreferences(
                        "pen_setting", Context.MODE_PRIVATE);
            }
            penSetting = new PenSetting(prefs, activity);
            if (fromScanner) {
                penSetting.penType = 1;
            }
            if (toolbarContainer != null) {
                switch (penSetting.penType) {
                    case 1:
                        ((ImageView) toolbarContainer
                                .findViewById(R.id.imageView_pencil))
                                .setImageResource(R.drawable.toolbar_markpen);
                        break;
                    case 3:
                        ((ImageView) toolbarContainer
                                .findViewById(R.id.imageView_pencil))
                                .setImageResource(R.drawable.toolbar_highlight);
                        break;
                    case 4:
                        ((ImageView) toolbarContainer
                                .findViewById(R.id.imageView_pencil))
                                .setImageResource(R.drawable.toolbar_ballpen);
                        break;
                    case 5:
                        ((ImageView) toolbarContainer
                                .findViewById(R.id.imageView_pencil))
                                .setImageResource(R.drawable.toolbar_quillpen);
                        break;
                    case 6:
                        ((ImageView) toolbarContainer
                                .findViewById(R.id.imageView_pencil))
                                .setImageResource(R.drawable.toolbar_brushone);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes to the same preference file that initPenPreferences read, chosen by fromScanner. It
     * does nothing before penSetting exists or without an activity.
     */
    private void savePenSettings() {
        if (penSetting != null && activity != null) {
            if (fromScanner) {
                penSetting.save(activity.getSharedPreferences(
                        "scanner_pen_setting", Context.MODE_PRIVATE));
            } else {
                penSetting.save(activity.getSharedPreferences(
                        "pen_setting", Context.MODE_PRIVATE));
            }
        }
    }

    /**
     * Registers a static PenType listener, which onDestroyView unregisters. It selects tool 0,
     * which is the pen, and sets its type, full alpha, width and color from penSetting, then sets
     * the eraser width.
     */
    private void initPenListeners() {
        penRangeListener = new PenRangeListener(this);
        PenType.registerOnPenRangeChangeListener(penRangeListener);
        // initial pen
        PenTool penTool = (PenTool) toolGroup
                .selectTool(0);
        penTool.setPenType(penSetting.penType);
        penTool.setAlpha(0xff);
        // 初始化笔迹宽度
        updatePenWidth();

        final int color = penSetting.getPenState().color;
        penTool.setColor(color);

        // 初始化橡皮宽度
        updateEraserWidth();
    }

    /**
     * Requires setElementListener to have been called first, because the callback is used right
     * away to report that nothing is selected.
     */
    private void attachElementListener() {
        drawView.setElementCallback(elementCallback);
        elementCallback.onSelectionChanged(false, false);
    }

    public void setElementListener(ElementCallback l) {
        elementCallback = l;
    }

    public void setPageSelectListener(PageSelectListener l) {
        pageSelectListener = l;
    }

    /**
     * Pops this fragment when the back stack has entries, and otherwise finishes the host
     * activity. It does nothing once detached from a fragment manager.
     */
    final void closeFragment() {
        if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * CLEAR_TOP returns to an existing main screen instead of stacking a new one, and this
     * editor's activity is then finished.
     */
    final void openMainScreen() {
        Intent intent = new Intent("com.pelrofen.note.SHOW_MAINSCREEN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * A note built by createNote has its whole directory deleted. An opened note only drops its
     * temporary files, so the saved note remains.
     */
    public void deleteTempFiles() {
        if (note != null) {
            CommonUtil.logDebug("EditNoteFragment", "delete tmp files");
            if (newNoteCreated) {
                CommonUtil.deleteDirectory(NotePaths.getNoteDir(note.getPath()));
            } else {
                note.clearTempFiles();
            }
        }
    }

    /**
     * Clears a flag in the default shared preferences, which is separate from the note_saved key
     * in the instance state bundle. commit writes it synchronously.
     */
    public void clearNoteSavedFlag() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("note_saved", false).commit();
    }

    /**
     * Does nothing while busy or before a page exists. An unmodified note sends message 1002 at
     * once. Otherwise the saving dialog is shown and SaveToScannerTask runs on the load thread.
     */
    final void saveToScanner() {
        if (!busy && note != null && page != null) {
            CommonUtil.logDebug("EditNoteFragment", "save2Scanner");
            if (!note.isModified()) {
                uiHandler
                        .obtainMessage(1002)
                        .sendToTarget();
            } else {
                showDialog(DIALOG_SAVING);
                clearNoteSavedFlag();
                postOnLoadThread(new SaveToScannerTask(this));
            }
        }
    }

    /**
     * what is the uiHandler message sent after saving, or at once when nothing changed. Before
     * that it ends any text input, clears the selection and stops the recorder, so typed text and
     * a recording reach the note before it is saved.
     */
    private void saveNoteWithMessage(final int what) {
        if (!busy && note != null && page != null) {
            CommonUtil.logDebug("EditNoteFragment", "save note");
            if (drawView
                    .findViewById(R.id.textEditor)
                    .getVisibility() == View.VISIBLE) {
                drawView.finishTextInput();
            }
            drawView.cancelSelection();
            stopRecorder(page);
            clearNoteSavedFlag();

            if (note.isModified()) {
                showDialog(DIALOG_SAVING);
                postOnLoadThread(new SaveNoteTask(this, what));
            } else {
                uiHandler.obtainMessage(what).sendToTarget();
            }
        }
    }

    /**
     * Cache keys are the note directory plus the page's bitmap or ink file name. Both entries are
     * removed for every page that has a bitmap cache, so later loads read fresh files.
     */
    void markNoteBitmapsDirty(final Note note) {
        CommonUtil.logDebug("EditNoteFragment", "markNoteBitmapsDirty");
        String notePath = NotePaths.getNoteDir(note
                .getPath());
        MemoryCache<String, String> bitmapCache = CacheManager
                .getCache();
        for (Page p : note.getPages()) {
            if (p.hasBitmapCache()) {
                String bitmapId = notePath + p.getBitmapName();
                String inkId = notePath + p.getInkName();
                bitmapCache.remove(bitmapId);
                bitmapCache.remove(inkId);
            }
        }
    }

    /**
     * Builds the keys from this fragment's note directory, so p must belong to the open note.
     */
    void markPageBitmapsDirty(Page p) {
        CommonUtil.logDebug("EditNoteFragment", "markPageBitmapsDirty");
        String notePath = NotePaths.getNoteDir(note
                .getPath());
        MemoryCache<String, String> bitmapCache = CacheManager
                .getCache();
        if (p.hasBitmapCache()) {
            String bitmapId = notePath + p.getBitmapName();
            String inkId = notePath + p.getInkName();
            bitmapCache.remove(bitmapId);
            bitmapCache.remove(inkId);
        }
    }

    public void save() {
        saveNoteWithMessage(1002);
    }

    public void saveAndBack() {
        saveNoteWithMessage(CANCEL);
    }

    /**
     * Ignored while busy or when the target is already current. busy is set and the drawing view
     * is prepared before the note's current page changes. Nothing here clears busy again.
     */
    public void switchPage(int newPage) {

        if (busy || newPage == note.getCurrentIndex()) {
            return;
        }
        busy = true;
        drawView.prepareSwitchPage();

        note.setCurrentPage(newPage);
    }

    /**
     * The prefix comes from resources, and NoteDbUtil builds the title from it.
     */
    private String generateDefaultTitle() {
        CommonUtil.logDebug("EditNoteFragment", "generateDefaultTitle");
        String prefix = activity
                .getString(R.string.a_default_title_prefix);
        return NoteDbUtil.generateTitle(activity, prefix);
    }

    public boolean hasUnsavedChanges() {
        return note != null && note.isModified();
    }

    /**
     * Message 1006 is sent and tool 1 selected in every case. Without a note and page, the path is
     * kept in pendingImagePath, and its rotation in rotation, instead of being inserted.
     */
    private void insertImage(String uri, float rotation, Rect bound) {
        uiHandler.sendEmptyMessage(1006);
        toolGroup
                .selectTool(1);

        // Callers in this fragment pass a null bound, so the task decides where the image goes.
        if (note != null && page != null) {
            postOnLoadThread(new InsertImageTask(this, uri, bound,
                    rotation));
        } else {
            pendingImagePath = uri;
            this.rotation = rotation;
        }
    }

    /**
     * Picks from external images, limited to image types. A missing picker app is only logged.
     */
    private void go2Album() {
        CommonUtil.logDebug("EditNoteFragment", "go2Album");
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, FROM_ALBUM);
        } catch (ActivityNotFoundException ex) {
            CommonUtil.logWarn("EditNoteFragment", ex.getMessage());
        }
    }

    /**
     * Clears hasAddImage so the coming camera result is accepted. It stores a fresh capture path
     * before launching, and the camera writes its output to that file through EXTRA_OUTPUT.
     */
    private void go2Capture() {
        CommonUtil.logDebug("EditNoteFragment", "go2Capture");
        hasAddImage = false;
        pendingImagePath = NotePaths
                .newCapturePath();
        Uri imageUri = Uri.fromFile(new File(pendingImagePath));
        try {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, FROM_CAPTURE);
        } catch (ActivityNotFoundException ex) {
            CommonUtil.logWarn("EditNoteFragment", ex.getMessage());
        }
    }

    /**
     * Takes the content of popup 5, which holds the recording controls, and makes sure the
     * recorder exists. It then selects tool 4, shows the popup and taps its start button, so
     * recording begins through the same handling as a user tap.
     */
    final void beginRecord() {
        CommonUtil.logDebug("EditNoteFragment", "beginRecord");
        ViewGroup v = (ViewGroup) popupManager.getPopup(5).getContentView();
        initRecorder(v);
        toolGroup.selectTool(4);
        popupManager.showPopup(5);
        v.findViewById(R.id.tool_record_start).performClick();
    }

    /**
     * Adds text with tool 2, the text tool. Without a bound, the text is centred on the page and
     * wraps at five sixths of the page width, for example 1000 px for a 1200 px page. With a
     * bound, it fills that rectangle. The minimum text size comes from resources.
     */
    void addTextElement(String text, Rect bound) {
        TextTool textTool = (TextTool) toolGroup
                .selectTool(2);
        float minTextSize = activity.getResources().getDimension(
                R.dimen.texteditor_min_textsize);
        int maxWidth = pageWidth * 5 / 6;
        if (bound == null) {
            textTool
                    .addText(text, page.getBounds().centerX(),
                            page.getBounds().centerY(), maxWidth,
                            minTextSize);
        } else {
            textTool.addText(text, bound,
                    minTextSize);
        }
        CommonUtil.logDebug("EditNoteFragment", "addTextAndSelect() begin drawNewElementAndSelect");
        uiHandler.sendEmptyMessage(ADD_TEXT);
    }

    @Override
    public void onDestroy() {
        CommonUtil.logDebug("EditNoteFragment", "onDestroy");
        // Releases the static memo guard only when this instance held the memo.
        if (note != null && note.isMemo()) {
            memoOpened = false;
        }
        super.onDestroy();
        ToolResources.getInstance().release();

        // Puts back the handler saved in onCreate. ready is cleared so any late preload work
        // stops.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        unregisterSPenHover();
        defaultExceptionHandler = null;
        ready = false;
    }

    /**
     * Saves pen settings first. A scanner session only keeps its rotated flag. Otherwise, when
     * pages exist and nothing is busy, it records the note path, current index and id for
     * restoreState, then starts saveEditState to write the edits. The pending image path is saved
     * in every case.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePenSettings();

        if (fromScanner) {
            outState.putBoolean("scanner_bmp_rotated", scannerBmpRotated);
        } else {
            if (note != null && note.getPageCount() > 0) {
                if (!busy) {
                    outState.putBoolean("note_saved", true);
                    outState.putString("saved_path", note.getPath());
                    outState.putInt("saved_page_num", note.getCurrentIndex());
                    outState.putLong("saved_note_id", noteId);
                    CommonUtil.logDebug("EditNoteFragment", "onSaveInstanceState>>>save edit state");
                    saveEditState();
                }
            }
        }
        outState.putString("add_image_path", pendingImagePath);
    }

    /**
     * Queues ReleaseTask on the load thread and removes the static pen range listener. When the
     * background button exists, the dismiss listener of popup 6 is cleared. Pen settings are saved
     * last.
     */
    @Override
    public void onDestroyView() {
        CommonUtil.logDebug("EditNoteFragment", "onDestroyView");
        postOnLoadThread(new ReleaseTask(this));

        PenType.unregisterOnPenRangeChangeListener(penRangeListener);

        // for scanner
        if (rootView.findViewById(R.id.imageView_background) != null) {
            SlidingPopupWindow sp = (SlidingPopupWindow) popupManager
                    .getPopup(6);
            sp.setOnDismissListener(null);
        }

        rootView = null;
        unregisterSPenHover();
        savePenSettings();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        CommonUtil.logDebug("EditNoteFragment", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        CommonUtil.logDebug("EditNoteFragment", "onResume");
        super.onResume();
        if (drawView != null) {
            drawView.resume();
        }
        // Reapplies the note title on resume, which needs an activity with a compatible action
        // bar.
        if (noteTitle != null
                && ((ActionBarActivity) activity).getCompatActionBar() != null) {
            ((ActionBarActivity) activity).getCompatActionBar()
                    .setTitle(noteTitle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawView != null) {
            drawView.pause();
        }
    }

    @Override
    public void onStop() {
        CommonUtil.logDebug("EditNoteFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CommonUtil.logDebug("EditNoteFragment", "EditNoteFragment Configuration Changed");
        super.onConfigurationChanged(newConfig);
        // Only the orientation value is kept. Layouts built earlier are not rebuilt here.
        orientation = newConfig.orientation;
    }

    /**
     * Negative codes carry values from popups, and positive codes are view ids. Only -7 and -5
     * break out of the switch, into the popup handling after it, where data is the popup type.
     * Every other case returns. Nothing happens before the drawing view exists.
     */
    @Override
    public void onToolbarClicked(int code, Object data, ViewGroup popup) {
        CommonUtil.logDebug("EditNoteFragment", "onToolbarClicked:" + code);
        if (drawView == null) {
            return;
        }
        switch (code) {
            case -7:
                break;
            case -5: {
                int type = (Integer) data;
                // Types 3, 5 and 6 bring back the tool that was in use before.
                if (type == 3 || type == 5 || type == 6) {
                    toolGroup.restoreTool();
                }
                break;
            }
            case -6:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting EraserWidth", 0L);
                ActionStats.record(3211);
                // The value is a percentage that updateEraserWidth maps into the eraser width
                // range.
                penSetting.eraserWidth = (Integer) data;
                updateEraserWidth();
                return;
            case -4:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Check Change Paper", 0L);
                ActionStats.record(3330);

                // Also updates noteShading, so a page added later copies the new paper through
                // addEmptyPage.
                noteShading = (Integer) data;
                page.changePaper(PaperUtil.createPaper(activity, noteShading));
                drawView.refresh(); // 刷新画布
                return;
            case -3: {
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting PenWidth", 0L);
                ActionStats.record(3206);
                PenState penState = penSetting.getPenState();
                penState.width = (Integer) data;
                updatePenWidth();
                return;
            }
            case -2: {
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting PenType", 0L);
                ActionStats.record(3205);
                PenTool penTool = (PenTool) toolGroup
                        .getTool(0);
                // Switching the pen type loads that type's stored color and width. The width
                // slider and color controls are then synced. When the color is not one of the
                // preset radio choices, it is shown in the custom picker.
                penSetting.penType = (Integer) data;
                penTool.setPenType(penSetting.penType);
                PenState penState = penSetting
                        .getPenState();
                penTool.setColor(penState.color);

                updatePenWidth();
                SeekBar penWidthControl = (SeekBar) popup
                        .findViewById(R.id.penwidth_control);
                penWidthControl.setProgress(penState.width);
                if (!((ColorRadioGroup) popup
                        .findViewById(R.id.pick_color)).selectColor(penState.color)) {
                    ((ColorPickerView) popup
                            .findViewById(R.id.pen_custom_colorpicker))
                            .setColor(penState.color);
                }
                return;
            }
            case -1: {
                PenTool pen = (PenTool) toolGroup
                        .getTool(0);
                PenState state = penSetting.getPenState();
                // The color is stored in the current pen type's state as well as set on the pen,
                // so it is kept when types change.
                state.color = (Integer) data;
                pen.setColor(state.color);
                return;
            }
            case R.id.imageView_background:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check PaperTool", 0L);
                ActionStats.record(3329);
                drawView.cancelSelection();
                toolGroup
                        .selectTool(4);
                return;
            case R.id.imageView_chagemode:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn View", 0L);
                ActionStats.record(3201);
                // Saves and then sends message 1003.
                saveNoteWithMessage(1003);
                return;
            case R.id.imageView_pencil: {
                CommonUtil.logDebug("EditNoteFragment", "onToolbarClicked Pen");
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check PenTool", 0L);
                ActionStats.record(3202);
                // Open text input is finished and any selection cleared before the tool changes,
                // so pending edits are not lost.
                if (drawView
                        .findViewById(R.id.textEditor)
                        .getVisibility() == View.VISIBLE) {
                    drawView.finishTextInput();
                }
                drawView.cancelSelection();
                toolGroup
                        .selectTool(0);
                return;
            }
            case R.id.imageView_redo:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Redo", 0L);
                ActionStats.record(3331);
                drawView.redo();
                return;
            case R.id.imageView_undo:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Undo", 0L);
                ActionStats.record(3332);
                drawView.undo();
                return;
            case R.id.imageView_erase: {
                CommonUtil.logDebug("EditNoteFragment", "onToolbarClicked Eraser");
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check EraserTool", 0L);
                ActionStats.record(3209);
                if (drawView
                        .findViewById(R.id.textEditor)
                        .getVisibility() == View.VISIBLE) {
                    drawView.finishTextInput();
                }
                drawView.cancelSelection();
                toolGroup
                        .selectTool(3);
                return;
            }
            case R.id.imageView_photo:
                CommonUtil.logDebug("EditNoteFragment", "onToolbarClicked Image");
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Btn ImageTool", 0L);
                ActionStats.record(3213);
                if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
                    drawView.finishTextInput();
                }
                toolGroup
                        .selectTool(4);
                return;
            case R.id.imageView_font: {
                CommonUtil.logDebug("EditNoteFragment", "onToolbarClicked Text");

                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check TextTool", 0L);
                ActionStats.record(3217);
                drawView.cancelSelection();
                Toast.makeText(activity.getApplicationContext(),
                        R.string.a_msg_enable_texttool, Toast.LENGTH_LONG).show();

                toolGroup
                        .selectTool(2);
                return;
            }
            case R.id.imageView_voice:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check RecordTool", 0L);
                ActionStats.record(3219);
                drawView.cancelSelection();
                toolGroup
                        .selectTool(4);
                return;
            case R.id.eraser_clear:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Clear All", 0L);
                ActionStats.record(3212);
                if (drawView
                        .findViewById(R.id.textEditor)
                        .getVisibility() == View.VISIBLE) {
                    drawView.finishTextInput();
                }
                drawView.cancelSelection();
                // Clears the page and returns to the pen tool.
                drawView.clearAll();
                toolGroup
                        .selectTool(0);
                return;
            case R.id.album:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Album", 0L);
                ActionStats.record(3214);

                drawView.cancelSelection();
                go2Album();
                return;
            case R.id.photo:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Capture Picture", 0L);
                ActionStats.record(3215);
                drawView.cancelSelection();
                go2Capture();
                return;
            case R.id.map:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Capture Map", 0L);
                ActionStats.record(3216);

                drawView.cancelSelection();
                // The map screen needs a network connection. Without one, only a toast is shown.
                if (LocationUtil.isNetworkAvailable(activity)) {
                    startActivityForResult(new Intent(activity, MapActivity.class), FROM_MAP);
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_no_connect, Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.tool_delete_record:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Delete Record", 0L);
                ActionStats.record(3328);
                // Deletion happens only after the user confirms. DeleteRecordListener gets the
                // popup so it can reset its controls.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.a_msg_delete_record)
                        .setPositiveButton(R.string.delete,
                                new DeleteRecordListener(this, popup))
                        .setNegativeButton(R.string.cancel, null).setCancelable(true)
                        .create().show();
                return;
            // Acts on the recorder state in this order: playing pauses playback, recording pauses
            // recording, paused playback resumes, paused recording resumes. With none of these and
            // an existing voice file, playback starts from the start. data is the record start
            // button.
            case R.id.tool_record_play: {
                ImageView pauseButton = (ImageView) data;
                initRecorder(popup);
                if (recorder.isPlaying()) {
                    EventTracker.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Pause Play", 0L);
                    ActionStats.record(3325);
                    recorder.pausePlay();
                    ImageView playButton = (ImageView) popup
                            .findViewById(R.id.tool_record_play);
                    playButton.setImageResource(R.drawable.ic_play);
                } else if (recorder.isRecording()) {
                    EventTracker.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Pause Record", 0L);
                    ActionStats.record(3221);
                    recorder.pauseRecord();
                    pauseButton.setImageResource(R.drawable.toolbar_have_record);
                    ImageView playButton = (ImageView) popup.findViewById(R.id.tool_record_play);
                    playButton.setImageResource(R.drawable.ic_record_start);
                } else if (recorder.isPlayPaused()) {
                    EventTracker.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Resume Play", 0L);
                    ActionStats.record(3326);
                    recorder.resumePlay();
                    ImageView playButton = (ImageView) popup
                            .findViewById(R.id.tool_record_play);
                    playButton.setImageResource(R.drawable.ic_pause);
                } else if (recorder.isRecordPaused()) {
                    EventTracker.trackEvent(activity,
                            "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Resume Record", 0L);
                    ActionStats.record(3222);
                    recorder.resumeRecord();
                    pauseButton.setImageResource(R.drawable.toolbar_recording);
                    ((AnimationDrawable) pauseButton.getDrawable()).start();
                    ImageView playImageView = (ImageView) popup.findViewById(R.id.tool_record_play);
                    playImageView.setImageResource(R.drawable.ic_pause);
                } else {
                    if (voicePath != null) {
                        EventTracker.trackEvent(activity,
                                "EditNoteFragment", "Button Action",
                                "EditNoteFragment Btn Start Play", 0L);
                        ActionStats.record(3324);
                        recorder.startPlay(
                                voicePath);
                        ImageView playImageView = (ImageView) popup
                                .findViewById(R.id.tool_record_play);
                        playImageView.setImageResource(R.drawable.ic_pause);
                        ((ImageView) popup
                                .findViewById(R.id.tool_record_start))
                                .setImageResource(R.drawable.ic_stop);
                    }
                }
                return;
            }
            // When not recording, a tap stops any playback. Otherwise it starts a fresh recording
            // to a new timestamped .amr file in the record directory, or continues the existing
            // file from voiceDuration. When recording or paused, the tap stops it and stores the
            // returned length in voiceDuration.
            case R.id.tool_record_start: {
                ImageView view = (ImageView) data;
                initRecorder(popup);
                if (!recorder.isRecording()
                        && !recorder.isRecordPaused()) {
                    if (recorder.isPlaying()
                            || recorder.isPlayPaused()) {
                        EventTracker.trackEvent(activity, "EditNoteFragment", "Button Action",
                                "EditNoteFragment Btn Stop Play", 0L);
                        ActionStats.record(3327);
                        ImageView playImageView
                                = (ImageView) popup
                                .findViewById(R.id.tool_record_play);
                        playImageView
                                .setImageResource(R.drawable.ic_play);
                        ((ImageView) popup
                                .findViewById(R.id.tool_record_start))
                                .setImageResource(R.drawable.ic_record_start);
                        String text = CommonUtil.formatDuration(
                                recorder.stopPlay(), false);
                        ((TextView) popup.findViewById(R.id.tool_record_time))
                                .setText(text);
                    } else {
                        if (voicePath == null) {
                            EventTracker.trackEvent(activity,
                                    "EditNoteFragment", "Button Action",
                                    "EditNoteFragment Btn Start Record", 0L);
                            ActionStats.record(3220);
                            voicePath = NotePaths.getRecordDir()
                                    + "/" + System.currentTimeMillis()
                                    + ".amr";
                            if (recorder.startRecord(
                                    voicePath)) {
                                view.setImageResource(R.drawable.toolbar_recording);
                                ((AnimationDrawable) view.getDrawable())
                                        .start();
                                ImageView playImageView
                                        = (ImageView) popup
                                        .findViewById(R.id.tool_record_play);
                                playImageView
                                        .setVisibility(View.VISIBLE);
                                playImageView
                                        .setImageResource(R.drawable.ic_pause);
                                ((ImageView) popup
                                        .findViewById(R.id.tool_record_start))
                                        .setImageResource(R.drawable.ic_stop);
                                // A new file is attached to the page only when the page has no
                                // voice yet.
                                if (page.getVoicePath() == null) {
                                    NoteEngine.setVoice(
                                            page, voicePath);
                                }
                            } else {
                                // Cleared on failure, so the next tap creates a new file path
                                // instead of reusing the failed one.
                                voicePath = null;
                                Toast.makeText(activity.getApplicationContext(),
                                        R.string.a_msg_record_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            EventTracker.trackEvent(activity,
                                    "EditNoteFragment", "Button Action",
                                    "EditNoteFragment Btn Start Record", 0L);
                            ActionStats.record(3220);
                            if (recorder.startRecord(voicePath,
                                    voiceDuration)) {
                                view.setImageResource(R.drawable.toolbar_recording);
                                ((AnimationDrawable) view.getDrawable())
                                        .start();
                                ImageView playImageView
                                        = (ImageView) popup
                                        .findViewById(R.id.tool_record_play);
                                playImageView
                                        .setVisibility(View.VISIBLE);
                                playImageView
                                        .setImageResource(R.drawable.ic_pause);
                                ((ImageView) popup
                                        .findViewById(R.id.tool_record_start))
                                        .setImageResource(R.drawable.ic_stop);
                            } else {
                                Toast.makeText(activity.getApplicationContext(),
                                        R.string.a_msg_record_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                } else {
                    EventTracker.trackEvent(activity,
                            "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Stop Record", 0L);
                    ActionStats.record(3323);
                    ImageView playImageView = (ImageView) popup
                            .findViewById(R.id.tool_record_play);
                    playImageView
                            .setImageResource(R.drawable.ic_play);
                    ((ImageView) popup
                            .findViewById(R.id.tool_record_start))
                            .setImageResource(R.drawable.ic_record_start);
                    popup.findViewById(R.id.tool_delete_record)
                            .setVisibility(View.VISIBLE);
                    voiceDuration = recorder.stopRecord();
                    view.setImageResource(R.drawable.toolbar_have_record);
                }
                return;
            }
            default:
                return;
        }
        // a popup of the toolbar was shown or hidden
        int popupType = (Integer) data;
        if (popupType == 5) {
            initRecorder(popup);
            CommonUtil.logDebug("EditNoteFragment", "CODE_POPUP_SHOW>>>voicePath:" + voicePath);
            if (voicePath == null) {
                popup.findViewById(R.id.tool_record_play)
                        .setVisibility(View.GONE);
                popup.findViewById(R.id.tool_delete_record)
                        .setVisibility(View.GONE);
                ((ImageView) popup.findViewById(R.id.tool_record_start))
                        .setImageResource(R.drawable.ic_record_start);
                voiceDuration = 0;
                ((TextView) popup.findViewById(R.id.tool_record_time))
                        .setText(CommonUtil.formatDuration(voiceDuration, false));
            } else {
                if (!recorder.isPlaying()
                        && !recorder.isRecording()
                        && !recorder.isPlayPaused()
                        && !recorder.isRecordPaused()) {
                    popup.findViewById(R.id.tool_delete_record)
                            .setVisibility(View.VISIBLE);
                    ImageView playButton = (ImageView) popup
                            .findViewById(R.id.tool_record_play);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_play);
                    ((ImageView) popup.findViewById(R.id.tool_record_start))
                            .setImageResource(R.drawable.ic_record_start);
                    voiceDuration = recorder.getDuration(voicePath);
                    ((TextView) popup.findViewById(R.id.tool_record_time))
                            .setText(CommonUtil.formatDuration(voiceDuration, false));
                }
            }
        } else if (popupType == 6) {
            ((ShadingAdapter) ((AdapterView<?>) popup
                    .findViewById(R.id.pick_shading_field))
                    .getAdapter())
                    .setSelectedItemId(PaperUtil.getShadingPosition(page.getPaper()
                            .getShadingId()));
        }
    }

    /**
     * The recorder is built once per recording session and bound to the popup passed then.
     * stopRecorder nulls it, so the next call builds a new one.
     */
    private void initRecorder(ViewGroup popup) {
        if (recorder == null) {
            recorder = new PlayerController();
            recorder
                    .setListener(new RecorderListener(this, popup));
        }
    }

    // 初始化笔迹宽度，当工具类型切换的时候也需要调用该方法
    final void updatePenWidth() {
        if (toolGroup != null) {
            PenTool pen = (PenTool) toolGroup
                    .getTool(0);
            float[] range = new float[2];
            NoteEngine.getPenWidthRange(range, toolGroup);
            float minSize = range[1];
            minSize = minSize + ((range[0] - minSize) * penSetting.getPenState().width / 100.0F);
            pen.setWidth((int) minSize);
        }
    }

    /**
     * Same mapping as the pen width, using the PenType range for type 2 and the eraser setting.
     * For example, range {40, 10} at setting 25 gives 10 + 30 * 0.25 = 17.5, truncated to 17.
     */
    final void updateEraserWidth() {
        if (toolGroup != null) {
            EraserTool eraser = (EraserTool) toolGroup
                    .getTool(3);
            float[] range = new float[2];
            PenType.getPenWidthRange(2, range);
            float minSize = range[1];
            minSize += (range[0] - minSize) * penSetting.eraserWidth / 100.0F;
            eraser.setWidth((int) minSize);
        }
    }

    public void showPageAt(int page) {
        updatePageIndicator(page, getPageCount());
    }

    /**
     * page is zero-based and shown one-based: page 2 of 5 reads "3/5". Only the previous button is
     * disabled at the first page, because next on the last page adds a page. In marked-only mode
     * the adapter's selection id is the page's hashCode. Otherwise it is the adapter's item id at
     * that position.
     */
    public void updatePageIndicator(int page, int count) {
        if (page == 0) {
            bottomBar.findViewById(R.id.pre_page).setEnabled(false);
        } else {
            bottomBar.findViewById(R.id.pre_page).setEnabled(true);
        }
        String pageName = new StringBuilder()
                .append(page + 1).append("/").append(count)
                .toString();
        pageIndicator.setText(pageName);
        if (pageAdapter != null) {
            if (pageAdapter.isMarkedOnly()) {
                pageAdapter.setSelectedItemId(note.getPage(page)
                        .hashCode());
            } else {
                pageAdapter.setSelectedItemId(pageAdapter.getItemId(page));
            }
        }
    }

    /**
     * The popup is built once, when first needed and a note exists, and reused afterwards. It is
     * anchored above the page indicator. For example, indicator x 500 and width 100 with a 600 px
     * popup give x = 500 - 300 + 50 = 250. The y offset is measured from the bottom of the window
     * because of BOTTOM gravity.
     */
    private void showPageManager() {
        if (pageWindow == null && note != null) {
            pageWindow = new PopupWindow(activity);
            managePopupView = View.inflate(activity,
                    R.layout.popup_manage_page, null);
            final int[] managePopupIds = new int[]{
                    R.id.manage_mark_sort, R.id.manage_add, R.id.manage_edit};

            for (int id : managePopupIds) {
                managePopupView.findViewById(id)
                        .setOnClickListener(clickListener);
            }
            managePopupView.findViewById(R.id.manage_edit).setVisibility(
                    View.VISIBLE);
            transitionWrapper = (TransitionWrapper) managePopupView
                    .findViewById(R.id.manage_transition_wrapper);
            pageList = (HorizontalListView) managePopupView
                    .findViewById(R.id.manage_page_list);
            GridView pageGrid = (GridView) managePopupView
                    .findViewById(R.id.manage_grid);
            createPageAdapter(pageWindow);
            // List and grid share one adapter and one click listener, so both show the same
            // selection.
            pageAdapter.setDisplayMode(2);
            int position = note.getCurrentIndex();
            pageAdapter.setSelectedItemId(pageAdapter.getItemId(position));
            pageList.setListAdapter(pageAdapter);
            pageGrid.setAdapter(pageAdapter);

            ScrollerAxis onItemClickListener = new ScrollerAxis(
                    this);
            pageList.setOnItemClickListener(onItemClickListener);
            pageGrid.setOnItemClickListener(onItemClickListener);
            pageList.setOnScrollListener(new PageListScrollListener(this));

            transitionWrapper
                    .setTransitionMode(TransitionWrapper.MODE_LIST);
            transitionListener = new EditGridController(this, pageList);
            transitionWrapper.setTransitionListener(transitionListener);
            // Dragging to reorder is off until the manage edit button turns on editing.
            transitionWrapper.setTransitionEnabled(false);

            pageWindow
                    .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_manage_page_bg));

            popupMaxWidth = activity.getResources().getDimensionPixelSize(R.dimen.popup_manage_max_width);

            pageWindow.setContentView(managePopupView);
            pageWindow.setOutsideTouchable(true);
            pageWindow.setFocusable(true);
            pageWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            pageWindow.setOnDismissListener(new PageWindowDismissListener(this));

        }

        if (pageWindow != null) {
            int width = Math.min(popupMaxWidth, drawView.getWidth());

            int[] location = new int[2];
            pageIndicator.getLocationInWindow(location);
            // 左边坐标 = 页码中心 - 宽度 / 2
            location[0] = location[0] - width / 2 + pageIndicator.getWidth() / 2;
            location[1] = activity.getWindow().getDecorView().getHeight() - location[1];
            pageWindow.setWidth(width);
            pageWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pageAdapter.notifyDataSetChanged();
            pageWindow.showAtLocation(drawView,
                    Gravity.LEFT | Gravity.BOTTOM, location[0], location[1]);

            pageList.setSelection(note.getCurrentIndex());
        }
    }

    public void onBottombarClicked(View bottombar) {
        CommonUtil.logDebug("EditNoteFragment", "onBottombarClicked:" + bottombar.getId());
        switch (bottombar.getId()) {
            case R.id.page_indicator:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Show Popup", 0L);
                ActionStats.record(3335);
                showPageManager();
                break;
            case R.id.pre_page:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Prev Page", 0L);
                ActionStats.record(3333);

                if (note != null && !busy) {
                    int page = note
                            .getCurrentIndex();
                    if (page > 0) {
                        page--;
                        switchPage(page);
                    }
                }
                break;

            // On the last page, next appends an empty page and moves to it, so the page count only
            // grows from here or from manage add.
            case R.id.next_page:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Next Page", 0L);
                ActionStats.record(3334);

                if (note != null && !busy) {
                    int page = note.getCurrentIndex();
                    if (page < note.getPageCount() - 1) {
                        page++;
                        switchPage(page);
                    } else {
                        addEmptyPage();
                        page++;
                        switchPage(page);
                    }
                }

                break;
            case R.id.manage_mark_sort:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Filter Mark", 0L);
                ActionStats.record(3336);

                // Toggles the filter and the button's selected state together and scrolls back to
                // the start. Turning it on with no marked pages shows a toast.
                boolean showMark = !bottombar.isSelected();
                pageAdapter
                        .setMarkedOnly(showMark);
                pageList.scrollToPosition(0);
                bottombar.setSelected(showMark);
                if (showMark && pageAdapter.getCount() == 0) {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_no_marked_page, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.manage_add:
                EventTracker.trackEvent(activity,
                        "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn New Page", 0L);
                ActionStats.record(3337);

                if (note != null && !busy) {
                    addEmptyPage();
                    switchPage(note.getPageCount() - 1);
                }
                break;
            case R.id.manage_edit:
                // Ending edit mode restores the add and filter buttons and the icon. On phones it
                // switches back from the phone wrapper to the list wrapper. Starting edit mode
                // clears the filter and hides add and filter. On phones it switches to the grid
                // wrapper with its own EditGridController, then enables dragging.
                if (pageAdapter.isEditing()) {
                    EventTracker.trackEvent(activity,
                            "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Manage Finish", 0L);
                    ActionStats.record(3339);
                    pageAdapter.finishEditing();
                    transitionWrapper
                            .setTransitionEnabled(false);
                    managePopupView.findViewById(R.id.manage_add)
                            .setVisibility(View.VISIBLE);
                    managePopupView.findViewById(R.id.manage_mark_sort)
                            .setVisibility(View.VISIBLE);
                    ((ImageView) managePopupView.findViewById(R.id.manage_edit))
                            .setImageResource(R.drawable.ic_manage_edit);
                    if (!DeviceUtil.isTablet(activity)) {
                        transitionWrapper.setVisibility(View.GONE);
                        transitionWrapper = (TransitionWrapper) managePopupView
                                .findViewById(R.id.manage_transition_wrapper);
                        transitionWrapper.setVisibility(View.VISIBLE);
                    }
                    pageList.setSelection(note.getCurrentIndex());
                } else {
                    EventTracker.trackEvent(activity,
                            "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Manage Page", 0L);
                    ActionStats.record(3338);
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_notify_change_position, Toast.LENGTH_SHORT).show();
                    pageAdapter.setMarkedOnly(false);
                    managePopupView
                            .findViewById(R.id.manage_mark_sort)
                            .setSelected(false);
                    if (!DeviceUtil.isTablet(activity)) {
                        managePopupView
                                .findViewById(R.id.manage_transition_wrapper)
                                .setVisibility(View.GONE);
                        transitionWrapper = (TransitionWrapper) managePopupView
                                .findViewById(R.id.manage_transition_wrapper_phone);
                        transitionWrapper.setVisibility(View.VISIBLE);
                        transitionWrapper
                                .setTransitionMode(8192);
                        GridView pageGrid = (GridView) managePopupView
                                .findViewById(R.id.manage_grid);
                        transitionListener = new EditGridController(this, pageGrid);
                        transitionWrapper
                                .setTransitionListener(transitionListener);
                    }
                    pageAdapter.startEditing();
                    transitionWrapper.setTransitionEnabled(true);
                    managePopupView.findViewById(R.id.manage_add)
                            .setVisibility(View.GONE);
                    managePopupView.findViewById(R.id.manage_mark_sort)
                            .setVisibility(View.INVISIBLE);
                    ((ImageView) managePopupView.findViewById(R.id.manage_edit))
                            .setImageResource(R.drawable.ic_popup_ok);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the toolbar and popup manager. Toolbar and popup handling elsewhere reads these
     * fields.
     */
    @Override
    public void setToolbar(ViewGroup toolbar, PopupManager popupManager) {
        this.toolbarContainer = toolbar;
        this.popupManager = popupManager;
    }

    /**
     * Also stores the window. A new adapter is bound to the current note, so pageAdapter always
     * refers to the last adapter built.
     */
    public BasePageAdapter<?> createPageAdapter(PopupWindow window) {
        pageWindow = window;
        pageAdapter = new NotePageAdapter(activity, note, notePath);

        pageAdapter
                .setOnRecordClickListener(new RecordClickListener(this));
        return pageAdapter;
    }

    public int getPageCount() {
        return note == null ? 0 : note.getPageCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera result is used only when a capture path is pending and the fragment was not
        // recreated from saved state since the camera started. After that check the pending path
        // is cleared whether or not the capture succeeded. Album and map results need RESULT_OK
        // and a non-null intent. Each image is inserted with its EXIF rotation.
        Uri uri = null;
        if (((requestCode == FROM_CAPTURE)
                && pendingImagePath != null)) {
            if (hasAddImage) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                uri = Uri.fromFile(new File(
                        pendingImagePath));
                CommonUtil.logInfo("EditNoteFragment", "insert picture form camera");
            }
            pendingImagePath = null;
        } else if ((requestCode == FROM_ALBUM) || (requestCode == FROM_MAP)) {
            if (resultCode == Activity.RESULT_OK
                    && data != null) {
                uri = data.getData();
                CommonUtil.logInfo("EditNoteFragment", "insert picture form gallery or map");
            }
        }
        if (uri != null) {
            String path = CommonUtil.getPathFromUri(activity, uri);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.a_msg_picture_not_exist, Toast.LENGTH_LONG).show();
            } else {
                // The EXIF mapping matches the one used for shared images. An unreadable file
                // inserts with 0 degrees.
                int degree = 0;
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int attr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (attr) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommonUtil.logDebug("EditNoteFragment", "insert picture rotate:" + degree);
                insertImage(path, degree, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        handleMenuAction(id);

        // Every menu item is reported as handled, including ids that handleMenuAction ignores.
        return true;
    }

    final void handleMenuAction(int id) {
        switch (id) {
            // OK saves to the scanner in scanner mode and otherwise saves the note. Home saves and
            // then leaves.
            case R.id.action_ok:
                if (fromScanner) {
                    saveToScanner();
                } else {
                    save();
                }
                break;
            case android.R.id.home:
                saveAndBack();
                break;
        }
    }

    /**
     * Stops recording and attaches the voice file to the given page when it has none, then marks
     * the voice button. Playback is only stopped. The recorder is dropped in every case, so
     * initRecorder builds a new one.
     */
    private void stopRecorder(Page page) {
        if (recorder != null) {
            if (recorder.isRecording()
                    || recorder.isRecordPaused()) {
                recorder.stopRecord();
                if (page.getVoicePath() == null) {
                    NoteEngine.setVoice(page,
                            voicePath);
                }
                ((ImageView) toolbarContainer
                        .findViewById(R.id.imageView_voice))
                        .setImageResource(R.drawable.toolbar_have_record);
            } else if (recorder.isPlaying()
                    || recorder.isPlayPaused()) {
                recorder.stopPlay();
            }
            recorder = null;
        }
    }

    @Override
    public void onPageChanged(int lastPos, int currentPos, int total) {
        CommonUtil.logDebug("EditNoteFragment", "onPageChanged" + " oldPos:" + lastPos + ",curPos:" + currentPos);
        if (drawView
                .findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
            drawView.finishTextInput();
        }
        drawView.cancelSelection();
        if (lastPos >= 0 && lastPos < total) {
            final Page oldPage = note.getPage(lastPos);
            if (oldPage != null) {
                oldPage.getObservable().deleteObserver(pageObserver);
                stopRecorder(oldPage);
                postOnLoadThread(new SavePageTask(this, oldPage));
            }
        }

        page = note.getCurrentPage();
        voicePath = page.getVoicePath();
        if (voicePath != null) {
            voicePath = NotePaths.getResourceDir(note.getPath()) + "/" + voicePath;
        }
        loadCurrentPage();
        attachElementListener();

    }

    /**
     * postAtTime with the current uptime runs tasks in order as soon as the thread is free. The
     * fragment token lets saveEditState remove them.
     */
    private void postOnLoadThread(Runnable action) {
        loadHandler.postAtTime(action, this,
                SystemClock.uptimeMillis());
    }

    @Override
    public boolean handleBackPressed() {
        boolean processed = true;
        if (drawView == null
                || !drawView.cancelSelection()) {
            if (hasUnsavedChanges()) {
                // 显示保存对话框
                showSaveDialog();
            } else {
                processed = false;
            }
        }
        return processed;
    }

    /**
     * Builds dialogs for showDialog. Both progress dialogs use the same factory with different
     * messages. The update dialog cannot be dismissed by back, so one of its two buttons has to be
     * chosen.
     */
    public Dialog createDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                return DialogFactory
                        .createProgressDialog(
                                activity,
                                activity.getString(R.string.a_msg_loading),
                                false, 0);
            case DIALOG_SAVING:
                return DialogFactory
                        .createProgressDialog(
                                activity,
                                activity.getString(R.string.a_msg_saving_note),
                                false, 0);
            case DIALOG_NEED_UPDATE:
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.setting_update)
                        .setMessage(R.string.a_msg_need_update_to_support_scanner)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update_btn,
                                new UpdateClickListener(this))
                        .setNegativeButton(R.string.cancel,
                                new UpdateCancelListener(this)).create();
            default:
                break;
        }
        return null;
    }

    /**
     * Shows the cached dialog if it is hidden. Otherwise it builds and caches one for this id. Any
     * exception during show is logged instead of thrown.
     */
    final void showDialog(int id) {
        try {
            final Dialog dialog = dialogs.get(id);
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                Dialog newDialog = createDialog(id);
                dialogs.put(id, newDialog);
                newDialog.show();
            }
        } catch (Exception e) {
            CommonUtil.logError("EditNoteFragment", e.toString());
        }
    }

    /**
     * The dialog stays in the cache after dismissal, so showDialog shows the same instance again.
     */
    final void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isDialogShowing(int id) {
        Dialog dialog = dialogs.get(id);
        return dialog != null && dialog.isShowing();
    }

}
