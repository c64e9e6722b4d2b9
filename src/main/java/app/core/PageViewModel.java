/*
 * Keeps screen state in an androidx ViewModel: an Action document, a ResultCallback item with its
 * position, and a flag for edits to that item. The document is set independently of the item.
 */
package app.core;

import androidx.lifecycle.ViewModel;
import app.intent2.IntentDelegate;
import se.lanteno.taltetro.Action;

public class PageViewModel extends ViewModel
{
    private IntentDelegate.ResultCallback resultCallback;
    private Action action;
    private int position;
    private boolean changed;

    public Action getDocument()
    {
        return this.action;
    }

    public IntentDelegate.ResultCallback getItem()
    {
        return this.resultCallback;
    }

    public int getPosition()
    {
        return this.position;
    }

    public boolean isChanged()
    {
        return this.changed;
    }

    public void setDocument(Action action)
    {
        this.action = action;
    }

    public void setItemAt(IntentDelegate.ResultCallback resultCallback, int position)
    {
        this.resultCallback = resultCallback;
        this.position = position;
        // A new item always starts unchanged, so markChanged only counts if called after
        // setItemAt.
        this.changed   = false;
    }

    public void markChanged()
    {
        this.changed = true;
    }
}
