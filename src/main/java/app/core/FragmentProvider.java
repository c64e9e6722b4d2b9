package app.core;

import androidx.fragment.app.DialogFragment;

import se.lanteno.taltetro.Action;

/**
 * Creates the dialog fragment for a given action.
 */
public interface FragmentProvider {

    DialogFragment getFragment(Action action);
}
