/*
 * Holds one Action for the lifetime of a ViewModel scope, through a plain getter and setter.
 */
package app.ui2;

import androidx.lifecycle.ViewModel;

import se.lanteno.taltetro.Action;

public class AppViewModel extends ViewModel
{
    private Action app = null;

    public Action getApp()
    {
        return app;
    }

    public void setApp(Action app)
    {
        this.app = app;
    }
}
