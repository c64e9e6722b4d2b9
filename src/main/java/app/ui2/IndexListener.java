/*
 * Callback that receives a new integer position when an index changes.
 */
package app.ui2;

public interface IndexListener
{
    void onIndexChanged(int pos);
}
