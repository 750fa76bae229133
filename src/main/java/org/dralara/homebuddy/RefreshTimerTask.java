package org.dralara.homebuddy;

import java.util.TimerTask;

/**
 * Timer task that runs a partial refresh of the main activity on its UI thread.
 */
final class RefreshTimerTask extends TimerTask
{
    final MainActivity activity;
    
    RefreshTimerTask(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        // TimerTask.run executes on the timer's background thread, so the refresh is posted to the
        // UI thread before it touches views.
        activity.runOnUiThread(new RefreshRunnable(this));
    }
}
