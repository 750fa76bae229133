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
        if (activity.selectedUnit != null)
        {
            activity.selectedUnit.delete();
        }
        
        return null;
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        // The list is re-read first, so its entry values hold only the remaining units.
        activity.populateVeraList();
        if (activity.veraIdPreference.getEntryValues().length > 0)
        {
            // select the first remaining unit
            //
            activity.loadVeraUnit(Integer.parseInt(activity.veraIdPreference.getEntryValues()[0].toString()));
            // After selecting the first remaining unit, a full refresh loads its data.
            SetupActivity.refresh(activity, RefreshMode.FULL);
        }
        else
        {
            // no units left
            //
            activity.populatePreferences((VeraUnit) null);
        }
    }
}
