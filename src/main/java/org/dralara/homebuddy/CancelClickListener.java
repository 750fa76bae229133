/*
 * Dialog button handler that cancels whichever dialog it is attached to when any of that dialog's
 * buttons is pressed.
 */
package org.dralara.homebuddy;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final SetupActivity activity;
    
    CancelClickListener(SetupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
    }
}
