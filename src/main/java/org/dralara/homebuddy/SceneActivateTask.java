/*
 * Background task that reads a scene id and a unit serial from the launching intent's URI, finds
 * the matching scene in that unit's user data, and applies it through the controller.
 * doInBackground does the lookup off the UI thread and returns a message string, and onPostExecute
 * shows that string on the activity. Success, a missing scene and a failure all end as text for
 * the user.
 */
package org.dralara.homebuddy;

import android.os.AsyncTask;

import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.b.VeraController;

/**
 * Activates a Scene and returns a message to display to the user.
 * 
 */
final class SceneActivateTask extends AsyncTask<Object, Object, String>
{
    final SceneActivate activity;
    
    SceneActivateTask(SceneActivate activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected final String doInBackground(Object... params)
    {
        return activateScene();
    }
    
    @Override
    protected final void onPostExecute(String result)
    {
        HomeBuddy.showText(activity, result);
    }
    
    private String activateScene()
    {
        // Only the first value of each query parameter is used, and these reads sit outside the
        // try, so a missing parameter or a non-numeric scene id throws instead of becoming a
        // message.
        Integer sceneId = Integer.valueOf(activity.getIntent().getData().getQueryParameters("scene").get(0));
        String serial = activity.getIntent().getData().getQueryParameters("vera").get(0);
        
        try
        {
            VeraController vera = HomeBuddy.getController(activity);
            
            Scene scene = null;
            
            for (Scene s : vera.getUnit(serial).getUserData().getScenes())
            {
                if (sceneId.equals(s.getId()))
                {
                    scene = s;
                    break;
                }
            }
            
            if (scene != null)
            {
                vera.applyScene(scene);
                HomeBuddy.giveFeedback(activity, HomeBuddy.FEEDBACK_SUCCESS);
                return HomeBuddy.formatString(activity, R.string.activatedScene, new String[] { scene.getName() });
            }
            else
            {
                return activity.getResources().getString(R.string.sceneNotFound);
            }
        }
        catch (Exception e)
        {
            // A failure is reported by its message alone, which may be null.
            return e.getMessage();
        }
    }
}
