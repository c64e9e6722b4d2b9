/*
 * Shows a modal login form and hands the entered values to a CredentialProvider. newInstance keeps
 * the provider on the instance and the realm in the arguments. onCreateDialog reads the realm,
 * pre-fills fields from the provider and wires three ways to finish. Done on any field or the
 * positive button calls submit(); the negative button cancels the dialog, and onCancel then sends
 * an all-null save. Both paths hide the soft keyboard.
 */
package app.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.DrawableIds;
import app.core.LocalizationManager;
import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.StringIds;

/**
 * Show login form in an modal dialog.
 */
public class LoginDialog extends DialogFragment implements TextView.OnEditorActionListener {

	/**
	 * Held only on the instance, not in the arguments bundle; setRetainInstance in onCreate keeps
	 * this fragment, and so this reference, across configuration changes.
	 */
	private CredentialProvider callback;
	private TextView titleView;
	private TextView usernameLabel;
	private TextView passwordLabel;
	private EditText usernameField;
	private EditText passwordField;
	private String realm;
	private ImageView toggleIcon;
	private EditText domainField;

	/**
	 * A null realm leaves the argument out, so onCreateDialog reads null for it.
	 */
	public static LoginDialog newInstance(CredentialProvider callback, String realm) {
		LoginDialog dialog = new LoginDialog();
		dialog.setCallback(callback);
		Bundle args = new Bundle();
		if (null != realm) {
			args.putString("realm", realm);
		}
		dialog.setArguments(args);
		return dialog;
	}

	private void setCallback(CredentialProvider callback) {
		this.callback = callback;
	}

	/**
	 * Reached from the positive button and from Done on any field. The three field values go to
	 * the provider's saveCredentials, then the keyboard is hidden and the dialog dismissed.
	 */
	private void submit() {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		String domain = domainField.getText().toString();

		callback.saveCredentials(username, password, domain, realm);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(domainField.getWindowToken(), 0);

		dismiss();
	}

	private void applyLabels() {
		titleView.setText(LocalizationManager.getInstance().getString(StringIds.loginTitle));
		usernameLabel.setText(LocalizationManager.getInstance().getString(StringIds.loginUsername));
		passwordLabel.setText(LocalizationManager.getInstance().getString(StringIds.loginPassword));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(LocalizationManager.getInstance().getString(StringIds.loginDialogTitle));
		builder.setPositiveButton(LocalizationManager.getInstance().getString(StringIds.loginConfirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit();
			}
		});
		builder.setNegativeButton(LocalizationManager.getInstance().getString(StringIds.loginCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls cancel() rather than dismiss(), so onCancel runs and reports the empty
				// result.
				LoginDialog.this.getDialog().cancel();
			}
		});

		// Inflate and set the layout for the dialog
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is null because the builder attaches the view through setView below.
		View view = inflater.inflate(ResourceIds3.loginDialog, null);

		titleView = (TextView) view.findViewById(ResourceIds.loginTitle);
		usernameLabel = (TextView) view.findViewById(ResourceIds.loginUsernameLabel);
		passwordLabel = (TextView) view.findViewById(ResourceIds.loginPasswordLabel);
		usernameField = (EditText) view.findViewById(ResourceIds.loginUsernameInput);
		passwordField = (EditText) view.findViewById(ResourceIds.loginPasswordInput);
		domainField = (EditText) view.findViewById(ResourceIds.loginDomainInput);
		toggleIcon = (ImageView) view.findViewById(ResourceIds.loginToggleIcon);
		usernameField.setOnEditorActionListener(this);
		passwordField.setOnEditorActionListener(this);
		domainField.setOnEditorActionListener(this);
		applyLabels();
		// Read here because the pre-filling below needs the realm.
		realm = getArguments().getString("realm");
		// A non-empty value from the provider pre-fills the first field and locks it, with the
		// icon set to match. Otherwise the field stays editable.
		if (!TextUtils.isEmpty(callback.getDomain(realm))) {
			usernameField.setText(callback.getDomain(realm));
			usernameField.setEnabled(false);
			toggleIcon.setImageResource(DrawableIds.fieldLocked);
		}
		passwordField.setText(callback.getUsername(realm));
		// Flips the first field between editable and locked, swapping the icon each time.
		toggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameField.isEnabled()) {
					usernameField.setEnabled(false);
					toggleIcon.setImageResource(DrawableIds.fieldLocked);
				} else {
					usernameField.setEnabled(true);
					toggleIcon.setImageResource(DrawableIds.fieldUnlocked);
				}
			}
		});
		builder.setView(view);
		AlertDialog dialog = builder.create();
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// An all-null save marks cancellation; CredentialManager returns early on a null realm, so
		// nothing is stored there.
		callback.saveCredentials(null, null, null, null);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(domainField.getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done submits; returning false leaves other editor actions to their default
		// handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			submit();
			return true;
		}
		return false;
	}
}
