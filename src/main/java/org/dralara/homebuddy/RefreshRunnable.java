/*
 * Runnable posted by the refresh timer task; when run, it asks that task's main activity for a
 * partial refresh.
 */
package org.dralara.homebuddy;

import org.dralara.homebuddy.b.RefreshMode;

final class RefreshRunnable implements Runnable
{
    final RefreshTimerTask task;
    
    RefreshRunnable(RefreshTimerTask task)
    {
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        task.activity.refresh(RefreshMode.PARTIAL);
    }
}
