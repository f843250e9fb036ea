/*
 * Sets up the notes grid in onCreate with no cursor; onResume supplies a fresh query of the notes
 * and onDestroy releases it. onCreate may also start the editor at once, for the widget's intent
 * or for a note whose state was kept. Every intent is limited to this app's package.
 */
package com.pelrofen.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.pelrofen.notes.R;
import com.pelrofen.notes.receiver.StorageUtils;
import com.pelrofen.util.NoteDbUtil;
import com.pelrofen.view.CustomGridView;

/**
 * The main screen: the saved notes in a grid. A tap opens a note in the editor; the new notebook
 * button, and the NEW_NOTEBOOK intent of the widget, start the editor on a new note; a note whose
 * edit state was kept is opened again.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StorageUtils.checkStorageOnStart(this);

        CustomGridView grid = (CustomGridView) findViewById(R.id.notes_grid);
        grid.setDivider(getResources().getDrawable(R.color.grid_divider));
        // Two density-independent pixels in device pixels, truncated: at density 1.5 that is 3 px,
        // at 1.75 it is 3 (3.5 cut down).
        grid.setDividerHeight((int) (2 * getResources().getDisplayMetrics().density));
        grid.setEmptyView(findViewById(R.id.notes_empty));
        // The "title" column fills note_title; the cursor stays null until onResume.
        adapter = new SimpleCursorAdapter(this, R.layout.note_item, null, new String[] {"title"},
            new int[] {R.id.note_title}, 0);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.new_notebook).setOnClickListener(this);

        // Both launch checks need savedInstanceState to be null, so a recreated screen does not
        // start the editor again.
        if (savedInstanceState == null && "com.pelrofen.note.NEW_NOTEBOOK".equals(getIntent().getAction()))
        {
            newNotebook();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (savedInstanceState == null && preferences.getBoolean("note_saved", false))
        {
            // the editor's state was kept when it stopped or crashed: open that note again
            preferences.edit().putBoolean("note_saved", false).commit();
            Intent intent = new Intent("com.pelrofen.note.RESTORE_NOTE").setPackage(getPackageName());
            intent.putExtra("arg_note_path", preferences.getString("saved_path", null));
            // Missing keys fall back to page 0 and note id -1.
            intent.putExtra("arg_page_id", preferences.getInt("saved_page_num", 0));
            intent.putExtra("arg_note_id", preferences.getLong("saved_note_id", -1L));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Queried again on each resume so edits made in the editor show; changeCursor closes the
        // cursor it replaces.
        adapter.changeCursor(NoteDbUtil.queryNotes(this));
    }

    @Override
    protected void onDestroy()
    {
        // Closes the current cursor before the activity goes.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Cursor cursor = (Cursor) adapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_EDIT).setPackage(getPackageName());
        // The id is the row id the cursor adapter reports for the item; the note opens at page 0.
        intent.putExtra("arg_note_id", id);
        intent.putExtra("arg_note_path", cursor.getString(cursor.getColumnIndex("_data")));
        intent.putExtra("arg_page_id", 0);
        intent.putExtra("arg_page_count", cursor.getInt(cursor.getColumnIndex("page_count")));
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        newNotebook();
    }

    private void newNotebook()
    {
        startActivity(new Intent("com.pelrofen.note.NEW").setPackage(getPackageName()));
    }
}
