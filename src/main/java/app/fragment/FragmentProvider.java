/*
 * Contract for an object that supplies a Fragment when asked.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
  Fragment getFragment();
}
