/*
 * Async task started by the search dialog. onPreExecute shows a non-cancelable progress dialog,
 * and doInBackground asks the controller for the units registered to a username. onPostExecute
 * drops units whose serial is already among the saved entries before offering the rest in a choice
 * dialog. A lookup failure is kept in error and the list comes back as null. An empty result with
 * no error opens dialog 2, while a failure shows that exception's message resource.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.Iterator;
import java.util.List;

import org.dralara.homebuddy.model.VeraUnit;

/**
 * Looks up Vera units for a username off the UI thread, hides units that are already saved, then
 * offers the rest in a choice dialog.
 */
final class UnitLookupTask extends AsyncTask<String, Object, List<VeraUnit>>
{
    final SearchClickListener listener;
    ProgressDialog dialog;
    /**
     * Set only on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    VeraException error;
    
    UnitLookupTask(SearchClickListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected final List<VeraUnit> doInBackground(String... username)
    {
        return lookupUnits(username);
    }
    
    private List<VeraUnit> lookupUnits(String... username)
    {
        try
        {
            // Only the first username argument is used; a call with no arguments throws.
            return HomeBuddy.getController(listener.activity.getApplicationContext()).getUnits(username[0]);
        }
        catch (VeraException e)
        {
            this.error = e;
            
            return null;
        }
    }
    
    @Override
    protected final void onPostExecute(List<VeraUnit> result)
    {
        // remove the units we already have
        //
        if (result != null)
        {
            for (Iterator<VeraUnit> it = result.iterator(); it.hasNext();)
            {
                VeraUnit unit = it.next();
                
                // Saved units are matched by serial against the preference's entries, not its
                // entry values.
                for (CharSequence savedSerial : listener.activity.veraIdPreference.getEntries())
                {
                    if (unit.getSerialNumber().equals(savedSerial.toString()))
                    {
                        // Removal goes through the iterator so the outer loop can keep going
                        // without a concurrent modification error.
                        it.remove();
                    }
                }
            }
        }
        
        // Any exception from dismissing the progress dialog is swallowed so the result is still
        // handled.
        try
        {
            dialog.dismiss();
        }
        catch (Exception e)
        {}
        
        if ((result == null) || result.isEmpty())
        {
            if(error == null)
            {
                listener.activity.showDialog(2);
            }
            else
            {
                HomeBuddy.showMessage(listener.activity.getApplicationContext(), error.getStringId(), new String[0]);
            }
        }
        else
        {
            ArrayAdapter<VeraUnit> adapter = new ArrayAdapter<VeraUnit>(listener.activity, android.R.layout.select_dialog_item,
                    result);
            // No item is preselected; the select listener gets this task and the adapter so it can
            // read the chosen unit.
            new AlertDialog.Builder(listener.activity).setTitle(listener.activity.getString(R.string.serial))
                    .setSingleChoiceItems(adapter, -1, new VeraUnitSelectListener(this, adapter)).show();
        }
    }
    
    @Override
    protected final void onPreExecute()
    {
        dialog = ProgressDialog.show(listener.activity, listener.activity.getString(R.string.working), listener.activity.getString(R.string.locatingVera),
                true, false);
    }
}
