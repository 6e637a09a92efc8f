/*
 * Collects an email address and asks the view model to look up the account for password recovery.
 * Each response carries a reference URI. One containing "delivery-status" is requested again after
 * the given period; any other ends the wait and opens email verification with that URI and the
 * address. Validation errors either open a dialog for an unregistered account or mark the email
 * field. While waiting, the field is disabled and the button is replaced by a loading view.
 */
package app.ui2;

import app.screens.NoOpFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.viewmodels.ProfileSettingsViewModel;
import app.util.SoundEffects;
import app.resources.ResourceLookup;

public class ForgotPasswordFragment extends NoOpFragment implements View.OnClickListener {
	private Toolbar					toolbar;
	private View					contentView;
	private TextView				titleView;
	private EditText				emailField;
	private View					submitLoadingView;
	private View					verifyButton;
	private ProfileSettingsViewModel viewModel;
	/**
	 * Kept so onPause can dismiss the dialog if it is showing.
	 */
	private AlertDialog				errorDialog;

	private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
		private void onDialogOk(DialogInterface dialog, int which) {
			SoundEffects.playClick(requireContext());
		}

		@Override public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
			if(viewModelBaseResponse.response != null) {
				final ReferenceResponse referenceResponse = (ReferenceResponse) viewModelBaseResponse.response;
				if(referenceResponse.ref != null) {
					// The period is treated as seconds and multiplied by 1000 for postDelayed, so
					// 5 becomes 5000 ms. Progress stays visible while polling, and each poll's
					// result comes back through this same observer.
					if(referenceResponse.ref.uri.contains("delivery-status")) {
						handler.postDelayed(new Runnable() {
							@Override public void run() {
								viewModel.loadSettingsById(referenceResponse.ref.uri);
							}
						}, referenceResponse.ref.period * 1000);
					} else {
						hideProgress();
						Bundle extras = new Bundle();
						// The verification screen gets the recovery flag, the URI to continue with
						// and the trimmed address.
						extras.putBoolean("from_recovery", true);
						extras.putString("server_uri", referenceResponse.ref.uri);
						extras.putString("extra_email_address", emailField.getText().toString().trim());
						getDashboardActivity().showVerifyEmailFragment(extras, false);
					}
				}
			} else if(viewModelBaseResponse.errorResponse != null) {
				hideProgress();
				showErrorToast(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl);
			} else if(viewModelBaseResponse.validationErrors != null) {
				hideProgress();
				if(viewModelBaseResponse.validationErrors.size() > 0) {
					ValidationError error = viewModelBaseResponse.validationErrors.get(0);
					// The code is matched ignoring case and is also the name of the string
					// resource used for the dialog text. The dialog cannot be cancelled, only
					// closed with OK, which plays a click.
					if(error.errorCode.equalsIgnoreCase("unregistered_account")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(ResourceLookup.getInstance().getStringByName(error.errorCode)).setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> onDialogOk(dialog, which));
						errorDialog = builder.create();
						errorDialog.show();
					} else {
						// Any other validation code is shown as an inline error on the field
						// rather than a dialog.
						emailField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
					}
				}
			}
		}
	};

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableSecurity();
		viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		viewModel.getResponses().observe(this, responseObserver);
	}

	@Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forget_password_mail, container, false);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = view.findViewById(R.id.title);
		titleView.setText(getString(R.string.forgot_password));
		emailField = view.findViewById(R.id.text_email);
		submitLoadingView = view.findViewById(R.id.btn_submit_loading);
		verifyButton = view.findViewById(R.id.btn_verify);
		verifyButton.setOnClickListener(this);
		setupEmailField();
		// The keyboard opens on the field when the view is created and is hidden again in onPause.
		diManager.getKeyboardHelper().show(emailField);
		contentView = view.findViewById(R.id.content);
	}

	private void setupEmailField() {
		// Any of these IME actions submits, including an unspecified one. Returning false lets the
		// editor also run its own default handling.
		emailField.setOnEditorActionListener((v, actionId, event) -> {
			if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				SoundEffects.playClick(requireContext());
				submitEmail();
			}
			return false;
		});
	}

	@Override protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
		toolbar = view.findViewById(R.id.toolbar);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);
		return super.setupActionBar(view, savedInstanceState);
	}

	@Override protected void logWindowInsets(int insetLeft, int insetTop, int insetRight, int insetBottom, int insetOther) {
		super.logWindowInsets(insetLeft, insetTop, insetRight, insetBottom, insetOther);
		if(toolbar != null) {
			toolbar.setPadding(0, insetTop, 0, 0);
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		contentView.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {getDashboardActivity().goBack();}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onPause() {
		super.onPause();
		diManager.getKeyboardHelper().hide(emailField);
		if(errorDialog != null) {errorDialog.dismiss();}
	}

	/**
	 * Sends the raw field text with no local format check, so bad input is reported back through
	 * validationErrors.
	 */
	public void submitEmail() {
		showProgress();
		viewModel.loadSettingsByName(emailField.getText().toString());
	}

	@Override protected String getScreenTag() {return "Forgot Password View";}
	public void showProgress() {
		emailField.setEnabled(false);
		verifyButton.setVisibility(View.GONE);
		submitLoadingView.setVisibility(View.VISIBLE);
	}
	@Override public void hideProgress() {
		emailField.setEnabled(true);
		verifyButton.setVisibility(View.VISIBLE);
		submitLoadingView.setVisibility(View.GONE);
	}

	@Override public void onClick(View v) {
		// The click sound plays for every click, before dispatch by view id.
		SoundEffects.playClick(requireContext());
		if(v.getId() == R.id.btn_verify) {
			submitEmail();
		} else if(v.getId() == R.id.back) {
			getDashboardActivity().goBack();
		}
	}
}
