/*
 * Abstract PageFragment subclass that adds no members of its own.
 */
package app.ui2;

public abstract class BaseFragment extends PageFragment {
}
