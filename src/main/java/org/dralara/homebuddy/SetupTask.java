package org.dralara.homebuddy;

import android.os.AsyncTask;

import org.dralara.homebuddy.model.VeraUnit;
import org.dralara.homebuddy.b.RefreshMode;

/**
 * Deletes the current unit in the background, then selects the first remaining saved unit, if any.
 * 
 */
final class SetupTask extends AsyncTask<Object, Object, Object>
{
    final SetupActivity activity;
    
    SetupTask(SetupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... params)
    {
        // With no current unit there is nothing to delete and the post step still runs.
        if (activity.unit != null)
        {
            activity.unit.delete();
        }
        
        return null;
    };
    
    @Override
    protected final void onPostExecute(Object result)
    {
        // The entry values are read after deletion, so this relies on the preference already
        // listing only the remaining units.
        if (activity.serialPreference.getEntryValues().length > 0)
        {
            // select the first remaining unit
            //
            activity.selectUnitId(Integer.parseInt(activity.serialPreference.getEntryValues()[0].toString()));
            // After selecting the first remaining unit, a full refresh loads its data.
            activity.refreshUnits(RefreshMode.FULL);
        }
        else
        {
            // no units left
            //
            activity.selectUnit((VeraUnit) null);
        }
        
        // Runs on both paths so the views reflect the new selection or the empty state.
        activity.updateViews();
    }
}
