/*
 * Home-screen widget provider that, for each widget id it is asked to update, builds the same
 * RemoteViews from widget_layout with five click targets and pushes them to that widget. The app
 * icon and add-notebook buttons launch activities by action with FLAG_ACTIVITY_CLEAR_TOP. The
 * page, image and record buttons launch the MEMO action with a memo_type extra of 800, 801 or 802.
 */
package com.pelrofen.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelrofen.notes.R;
import com.pelrofen.util.CommonUtil;

public class NoteWidgetProvider extends AppWidgetProvider
{
    private static final String TAG = "NoteWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            CommonUtil.logInfo(TAG, "Widget onUpdate " + appWidgetId);
            updateWidget(context, appWidgetId);
        }
    }

    /**
     * No per-widget state is used, so every instance gets identical intents; appWidgetId only
     * chooses which widget receives the views.
     */
    private void updateWidget(Context context, int appWidgetId)
    {
        // Get widget view
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Set click intent
        Intent intent = new Intent("com.pelrofen.note.SHOW_MAINSCREEN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
        // instead of keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.app_icon, pendingIntent);

        intent = new Intent("com.pelrofen.note.NEW_NOTEBOOK");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_notebook , pendingIntent);

        intent = new Intent("com.pelrofen.note.MEMO");
        intent.putExtra("memo_type", 800);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is reused here without a clash, because the two earlier intents with code
        // 0 have different actions.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_page , pendingIntent);

        intent = new Intent("com.pelrofen.note.MEMO");
        intent.putExtra("memo_type", 801);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The three MEMO intents share an action and differ only in extras, which PendingIntent
        // matching ignores. The distinct request codes 0, 1 and 2 keep them separate; with a
        // single code, the last update would give all three buttons memo_type 802.
        pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_image , pendingIntent);

        intent = new Intent("com.pelrofen.note.MEMO");
        intent.putExtra("memo_type", 802);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add_record , pendingIntent);

        // Update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
