/*
 * Dialog button handler that takes the username typed into the search dialog's text field and
 * starts a background unit lookup for it.
 */
package org.dralara.homebuddy;

import android.content.DialogInterface;
import android.widget.EditText;

final class SearchClickListener implements DialogInterface.OnClickListener
{
    final SetupActivity activity;
    final EditText input;
    
    SearchClickListener(SetupActivity activity, EditText input)
    {
        this.activity = activity;
        this.input = input;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Surrounding whitespace is trimmed so a pasted username still matches.
        String username = input.getText().toString().trim();
        // The task reaches the setup activity through this listener's activity field.
        new UnitLookupTask(this).execute(username);
    }
}
