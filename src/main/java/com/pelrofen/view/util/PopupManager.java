/*
 * Wires the editor toolbar and five popups, kept in a SparseArray by popup number, to one target.
 * The constructor sets this class as click listener on every toolbar button, builds each popup
 * through addPopup, which also hooks whichever popup controls that layout contains to the same
 * onClick, and then initControls attaches adapters, list, colour and seek bar listeners. onClick
 * maps a clicked id back to its popup number through the two index tables and decides whether to
 * report only, open a popup, or dismiss one first. Every path ends in report, which passes a code,
 * a value and the popup's content view to the target.
 */
package com.pelrofen.view.util;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.pelrofen.notes.R;
import com.pelrofen.notes.activity.DeferredBitmapSet;
import com.pelrofen.notes.adapter.PenTypeAdapter;
import com.pelrofen.notes.adapter.ShadingAdapter;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.OnValueChangeListener;

/**
 * The editor's toolbar and its popups: 1 pen, 2 eraser, 3 picture, 5 voice, 6 paper. Every
 * toolbar button and popup control reports to the editor's onToolbarClicked: a button by its id
 * (a second tap on the selected pen or eraser opens its popup; picture, voice and paper open
 * theirs at once), the controls by code: -1 colour, -2 pen type, -3 pen width, -4 paper,
 * -6 eraser width, -7 popup shown and -5 hidden (with the popup's number).
 */
public class PopupManager implements View.OnClickListener {
    /**
     * Order matters: POPUP_BUTTONS refers to these entries by index.
     */
    private static final int[] TOOLBAR_BUTTONS = {R.id.imageView_pencil, R.id.imageView_erase, R.id.imageView_photo,
            R.id.imageView_font, R.id.imageView_voice, R.id.imageView_background, R.id.imageView_undo,
            R.id.imageView_redo, R.id.imageView_chagemode};
    /** Per popup number, the index in TOOLBAR_BUTTONS of the button that opens it. */
    private static final int[] POPUP_BUTTONS = {-1, 0, 1, 2, -1, 4, 5};
    /**
     * Looked up in every popup; only those found in a popup get the click listener.
     */
    private static final int[] POPUP_CONTROLS = {R.id.eraser_clear, R.id.album, R.id.photo, R.id.map,
            R.id.tool_record_start, R.id.tool_record_play, R.id.tool_delete_record};

    private final Activity activity;
    private final ViewGroup toolbar;
    private final DeferredBitmapSet target;
    /**
     * Holds popups 1, 2, 3, 5 and 6; 4 and 0 have none.
     */
    private final SparseArray<PopupWindow> popups = new SparseArray<>();

    public PopupManager(Activity activity, ViewGroup toolbar, DeferredBitmapSet target) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.target = target;
        for (int id : TOOLBAR_BUTTONS) {
            // Every id must exist in the toolbar, or the constructor fails with a
            // NullPointerException.
            toolbar.findViewById(id).setOnClickListener(this);
        }
        addPopup(1, new PopupWindow(inflate(R.layout.popup_pen), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true));
        addPopup(2, new PopupWindow(inflate(R.layout.popup_eraser), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true));
        addPopup(3, new PopupWindow(inflate(R.layout.popup_picture), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true));
        addPopup(5, new PopupWindow(inflate(R.layout.popup_voice), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true));
        // Kept apart in showPopup, which shows this kind from the toolbar instead of under a
        // button.
        addPopup(6, new SlidingPopupWindow(inflate(R.layout.popup_paper)));
        // Must follow the popups being added, since it reads popups 1, 2 and 6.
        initControls();
    }

    private ViewGroup inflate(int layout) {
        return (ViewGroup) View.inflate(activity, layout, null);
    }

    private void addPopup(final int type, final PopupWindow popup) {
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_bg));
        popup.setOutsideTouchable(true);
        // Fires on every dismissal, from an outside touch or from dismissAll, reporting -5 with
        // the popup number.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                report(-5, type, popup);
            }
        });
        popups.put(type, popup);
        for (int id : POPUP_CONTROLS) {
            View control = popup.getContentView().findViewById(id);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }
    }

    private void initControls() {
        final PopupWindow pen = popups.get(1);
        HorizontalListView penField = (HorizontalListView) pen.getContentView().findViewById(R.id.pen_field);
        penField.setListAdapter(new PenTypeAdapter(activity));
        penField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PenTypeAdapter adapter = (PenTypeAdapter) parent.getAdapter();
                // The adapter is marked before the target hears the new pen type.
                adapter.setSelectedPosition(position);
                report(-2, adapter.getPenType(position), pen);
            }
        });
        // One listener serves both the preset colours and the custom picker; only the new colour
        // is reported.
        OnValueChangeListener colorListener = new OnValueChangeListener() {
            @Override
            public void onValueChanged(int oldColor, int newColor) {
                report(-1, newColor, pen);
            }
        };
        ((ColorRadioGroup) pen.getContentView().findViewById(R.id.pick_color)).addColorListener(colorListener);
        ((ColorPickerView) pen.getContentView().findViewById(R.id.pen_custom_colorpicker))
                .setOnValueChangeListener(colorListener);
        watchSeekBar(pen, R.id.penwidth_control, -3);
        watchSeekBar(popups.get(2), R.id.eraserwidth_control, -6);

        final PopupWindow paper = popups.get(6);
        AdapterView<?> shadings = (AdapterView<?>) paper.getContentView().findViewById(R.id.pick_shading_field);
        ((AdapterView) shadings).setAdapter(new ShadingAdapter(activity));
        shadings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ShadingAdapter) parent.getAdapter()).setSelectedItemId(id);
                report(-4, parent.getAdapter().getItem(position), paper);
            }
        });
    }

    private void watchSeekBar(final PopupWindow popup, int id, final int code) {
        ((SeekBar) popup.getContentView().findViewById(id)).setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only changes made by the user are reported, so progress set from code is
                        // not echoed to the target.
                        if (fromUser) {
                            report(code, progress, popup);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
    }

    private void report(int code, Object data, PopupWindow popup) {
        // Plain toolbar clicks pass no popup and report null as the content view.
        target.onToolbarClicked(code, data, popup == null ? null : (ViewGroup) popup.getContentView());
    }

    public PopupWindow getPopup(int type) {
        // Null for numbers without a popup.
        return popups.get(type);
    }

    /** Shows the popup under its toolbar button, the paper popup at the window's bottom. */
    public void showPopup(int type) {
        PopupWindow popup = popups.get(type);
        // Already shown: nothing happens and no -7 is sent. The type must be 1, 2, 3, 5 or 6,
        // since others have no popup.
        if (!popup.isShowing()) {
            if (popup instanceof SlidingPopupWindow) {
                ((SlidingPopupWindow) popup).show(toolbar);
            } else {
                // E.g. type 5 gives POPUP_BUTTONS[5] = 4, the voice button.
                popup.showAsDropDown(toolbar.findViewById(TOOLBAR_BUTTONS[POPUP_BUTTONS[type]]));
            }
            report(-7, type, popup);
        }
    }

    public void dismissAll() {
        for (int i = 0; i < popups.size(); i++) {
            if (popups.valueAt(i).isShowing()) {
                // Each dismiss also sends a -5 report through the listener set in addPopup.
                popups.valueAt(i).dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int type = 0;
        // Finds the popup number whose button has this id, e.g. the eraser button gives 2; any
        // other id leaves 0.
        for (int i = 1; i < POPUP_BUTTONS.length; i++) {
            if (POPUP_BUTTONS[i] >= 0 && TOOLBAR_BUTTONS[POPUP_BUTTONS[i]] == id) {
                type = i;
            }
        }
        if (type == 1 || type == 2) {
            // Read before reporting, so whatever the target changes does not decide whether the
            // popup opens; a first tap on an unselected button only reports.
            boolean again = v.isSelected();
            report(id, v, null);
            if (again) {
                showPopup(type);
            }
        } else if (type != 0) {
            // Any open popup is closed before the new one opens, each one sending its -5 report.
            dismissAll();
            report(id, v, null);
            showPopup(type);
        } else if (id == R.id.tool_record_start || id == R.id.tool_record_play) {
            // the recorder's state shows on the toolbar's voice button
            report(id, toolbar.findViewById(R.id.imageView_voice), popups.get(5));
        } else if (id == R.id.tool_delete_record) {
            report(id, null, popups.get(5));
        } else if (id == R.id.eraser_clear) {
            // The eraser popup closes before the clear action is reported.
            popups.get(2).dismiss();
            report(id, null, popups.get(2));
        } else if (id == R.id.album || id == R.id.photo || id == R.id.map) {
            popups.get(3).dismiss();
            report(id, null, popups.get(3));
        } else {
            // Undo, redo, font, mode change and any other id report the view alone, with no popup.
            report(id, v, null);
        }
    }
}
