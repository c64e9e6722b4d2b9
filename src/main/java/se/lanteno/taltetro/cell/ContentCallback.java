/*
 * Callback that receives the binder, its binding data list and the content once content has been
 * bound.
 */
package se.lanteno.taltetro.cell;

import java.util.List;

import se.lanteno.taltetro.Binder;
import app.content.Content;

public interface ContentCallback  {
    public void onContentBound(Binder cellBinder, List bindingData, Content content);
}
