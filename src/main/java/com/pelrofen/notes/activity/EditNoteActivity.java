/*
 * Builds the editor screen in onCreate, then keeps the toolbar popups and the editor fragment in
 * step. The fragment must exist before the PopupManager, which is given it, and before the
 * toolbar, element and page listeners are set on it. onStart copies the fragment's pen settings
 * into the pen popup (1) and the eraser popup (2). Back goes to the fragment first, and a new
 * selection closes every popup.
 */
package com.pelrofen.notes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.note.engine.callback.ElementCallback;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.notes.R;
import com.pelrofen.notes.adapter.PenTypeAdapter;
import com.pelrofen.notes.fragment.EditNoteFragment;
import com.pelrofen.notes.fragment.PageSelectListener;
import com.pelrofen.notes.fragment.PenSetting;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.util.PopupManager;

/**
 * Hosts the note editor under its toolbar. The toolbar's popups are made here; the intent's
 * extras become the editor's arguments; Back goes to the editor first.
 */
public class EditNoteActivity extends ActionBarActivity implements ElementCallback, PageSelectListener {
    private EditNoteFragment fragment;
    private PopupManager popupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        if (getCompatActionBar() != null) {
            getCompatActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager manager = getSupportFragmentManager();
        // A fragment the manager already holds is reused; only a newly made one takes the intent's
        // extras as arguments.
        fragment = (EditNoteFragment) manager.findFragmentById(R.id.note_fragment);
        boolean added = fragment != null;
        if (!added) {
            fragment = new EditNoteFragment();
            fragment.setArguments(getIntent().getExtras());
        }
        ViewGroup toolbar = (ViewGroup) findViewById(R.id.note_toolbar);
        // The popups and listeners are wired on every onCreate, even for a reused fragment,
        // because they must point at this activity instance and its new toolbar.
        popupManager = new PopupManager(this, toolbar, fragment);
        fragment.setToolbar(toolbar, popupManager);
        fragment.setElementListener(this);
        fragment.setPageSelectListener(this);
        fragment.setHasOptionsMenu(true);
        if (!added) {
            // Committed only after the wiring above, so a new fragment is attached with its
            // toolbar and listeners already set.
            manager.beginTransaction().add(R.id.note_fragment, fragment).commit();
        }
    }

    /** Once the editor has its pen settings, the pen and eraser popups show them. */
    @Override
    protected void onStart() {
        super.onStart();
        PenSetting setting = fragment.getPenSetting();
        // Null means the editor has no pen settings yet; the popups then keep their own state.
        if (setting != null) {
            ViewGroup pen = (ViewGroup) popupManager.getPopup(1).getContentView();
            ((SeekBar) pen.findViewById(R.id.penwidth_control)).setProgress(setting.getPenState().width);
            PenTypeAdapter types = (PenTypeAdapter) ((HorizontalListView) pen.findViewById(R.id.pen_field))
                    .getListAdapter();
            // Selects each adapter position whose pen type matches the setting's, scanning the
            // whole list.
            for (int position = 0; position < types.getCount(); position++) {
                if (types.getPenType(position) == setting.penType) {
                    types.setSelectedPosition(position);
                }
            }
            int color = setting.getPenState().color;
            // When the radio group does not take the colour (selectColor returns false), the
            // custom colour picker shows it instead.
            if (!((ColorRadioGroup) pen.findViewById(R.id.pick_color)).selectColor(color)) {
                ((ColorPickerView) pen.findViewById(R.id.pen_custom_colorpicker)).setColor(color);
            }
            ((SeekBar) popupManager.getPopup(2).getContentView().findViewById(R.id.eraserwidth_control))
                    .setProgress(setting.eraserWidth);
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the fragment reports Back as not handled does the activity close as usual.
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The toolbar's voice button shows whether the page shown has a voice. */
    @Override
    public void onPageSelected(int index, Page page) {
        ((ImageView) findViewById(R.id.imageView_voice)).setImageResource(
                page.getVoicePath() != null ? R.drawable.toolbar_have_record : R.drawable.toolbar_voice);
    }

    /** A popup would cover the selected element: they close. */
    @Override
    public void onSelectionChanged(boolean hasSelection, boolean isText) {
        // Losing the selection, or a text selection, leaves open popups as they are; isText is not
        // used.
        if (hasSelection) {
            popupManager.dismissAll();
        }
    }
}
