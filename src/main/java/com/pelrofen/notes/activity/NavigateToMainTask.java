package com.pelrofen.notes.activity;

/**
 * Posted by LoadingActivity: when the loading delay has passed, it opens the main screen.
 */
class NavigateToMainTask implements Runnable
{
    private final LoadingActivity activity;

    NavigateToMainTask(LoadingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.navigateToMain();
    }
}
