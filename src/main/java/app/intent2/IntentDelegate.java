/*
 * Starts an Intent for a result through a headless fragment and routes the result to a callback.
 * launchDelegate stores the callback and request code in the activity-scoped PageViewModel and
 * then adds a DelegateFragment. Once attached, the fragment starts the Intent with the stored
 * code, and onActivityResult passes a matching result to the stored callback. The fragment removes
 * itself after any result or after a failed start. One view model holds one callback per activity,
 * so a later launch replaces the earlier one.
 */
package app.intent2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.util.ActivityUtils;
import app.core.PageViewModel;
import app.logging.Logger;

public abstract class IntentDelegate {

  public static void launch(FragmentActivity activity, Intent intent, int requestCode, ResultCallback resultCallback) {
    launchDelegate(activity, intent, requestCode, resultCallback, false);
  }

  public static void launchDelegate(FragmentActivity activity, Intent intent, int requestCode, ResultCallback resultCallback, boolean allowStateLoss) {
    // If the activity, intent or callback is null, the call only logs and returns without
    // launching.
    if (activity == null || intent == null || resultCallback == null) {
      Logger.log("No point in continuing with insufficient parameters");
      return;
    }

    DelegateFragment fragment = attachDelegate(activity, intent, requestCode, resultCallback);
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    transaction.add(fragment, "intentDelegate");

    // commitAllowingStateLoss lets the add proceed after the activity state is saved, where commit
    // would throw.
    if (allowStateLoss) {
      transaction.commitAllowingStateLoss();
    }
    else {
      transaction.commit();
    }
  }

  private static DelegateFragment attachDelegate(FragmentActivity activity, Intent intent, int requestCode, ResultCallback resultCallback) {
    // The view model is scoped to the activity, so the fragment reads this same instance in
    // onAttach and onActivityResult.
    PageViewModel viewModel = new ViewModelProvider(activity).get(PageViewModel.class);
    viewModel.setItemAt(resultCallback, requestCode);
    DelegateFragment fragment = new DelegateFragment();
    DelegateFragment.setIntent(fragment, intent);
    return fragment;
  }

  public interface ResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  public static class DelegateFragment extends Fragment {
    private Intent intent;

    /**
     * The intent is kept in a plain field rather than in fragment arguments, so a fragment the
     * system re-creates has a null intent and onAttach starts nothing.
     */
    static void setIntent(DelegateFragment delegateFragment, Intent intent) {
      delegateFragment.intent = intent;
    }

    private void removeSelf() {
      // Remove self again
      getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      try {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          PageViewModel viewModel = new ViewModelProvider(activity).get(PageViewModel.class);
          // For example, a launch with code 3745 stores 3745; a result carrying 3745 goes to the
          // stored callback, and any other code falls through to the default handling.
          if (viewModel.getItem() != null && requestCode == viewModel.getPosition()) {
            viewModel.getItem().onActivityResult(requestCode, resultCode, data);
            return;
          }
        }
        super.onActivityResult(requestCode, resultCode, data);
      }
      finally {
        // The finally block removes the fragment on both paths, including the early return after
        // delivery.
        removeSelf();
      }
    }

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);

      if (intent == null) return;

      // The context is cast to FragmentActivity so it resolves the same activity-scoped view model
      // that was used at launch.
      FragmentActivity activity = (FragmentActivity) ActivityUtils.findActivity(context);
      PageViewModel viewModel = new ViewModelProvider(activity).get(PageViewModel.class);

      // Avoid starting twice
      if (!viewModel.isChanged()) {
        viewModel.markChanged();
        try {
          // The stored code is used as the request code so onActivityResult can match the result
          // to it.
          super.startActivityForResult(intent, viewModel.getPosition());
        } catch (ActivityNotFoundException e) {
          Logger.logError(e,"Could not find an activity to start for intent: %s", intent);
          // No activity was started, so no result will arrive and the fragment removes itself now.
          removeSelf();
        }
      }
    }
  }
}
