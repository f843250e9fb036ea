/*
 * Does all its work in onCreate, then finishes. lastLocation chooses the place, MapRenderer draws
 * the map at ZOOM in the map_width by map_height size, and the picture is written as a JPEG at
 * quality 90 to a new capture path. The file's Uri is the result.
 */
package com.pelrofen.notes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.notes.R;
import com.pelrofen.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.map.MapRenderer;

/**
 * Makes a picture of the map around the device's last known place and returns its Uri to the
 * editor; without a known place it returns nothing.
 */
public class MapActivity extends Activity {
    private static final int ZOOM = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location location = lastLocation();
        // No enabled provider had a last known place.
        if (location == null) {
            Toast.makeText(getApplicationContext(), R.string.a_msg_no_location, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = getResources().getDimensionPixelSize(R.dimen.map_width);
        int height = getResources().getDimensionPixelSize(R.dimen.map_height);
        Bitmap map = new MapRenderer().render(location.getLatitude(), location.getLongitude(), ZOOM, width, height);
        File file = new File(NotePaths.newCapturePath());
        // The stream is closed by try-with-resources; a failed write cancels the result instead of
        // returning the Uri.
        try (FileOutputStream out = new FileOutputStream(file)) {
            map.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            CommonUtil.logError("MapActivity", "map picture: " + e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The newest of the providers' last known places. */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked; a fix replaces best only when strictly newer, so on
        // equal times the first one found stays.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
