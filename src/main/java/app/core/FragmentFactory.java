/*
 * Contract giving a ScreenMode router and building a Fragment for each Action.
 */
package app.core;

import androidx.fragment.app.Fragment;

import se.lanteno.taltetro.Action;

public interface FragmentFactory {

    ScreenMode getRouter();

    Fragment createFragment(Action action);
}
