/*
 * Collects a name and an email, sends them with CredentialViewModel.saveCredentials and reacts to
 * its single response stream. While a request runs, showProgress disables both fields and the
 * button. The observer re-enables them, then takes one of three paths: it opens email verification
 * with the returned reference and the trimmed email, shows an error toast, or puts each validation
 * error on its field. The login button leads to the login screen instead.
 */
package app.ui2;

import app.screens.NoOpFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import app.viewmodels.CredentialViewModel;
import app.util.SoundEffects;
import app.resources.ResourceLookup;

/**
 * Screen that signs a parent up with a name and an email, then opens verification of the mailed
 * code for the returned signup reference.
 */
public class SignUpFragment extends NoOpFragment implements View.OnClickListener {
	private EditText				nameField;
	private EditText				emailField;
	private View					signUpButton;
	private CredentialViewModel		viewModel;

	/**
	 * Held in a field so that onCreate can register this observer with the fragment as lifecycle
	 * owner.
	 */
	private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
		@Override public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
			hideProgress();
			if(viewModelBaseResponse.response != null) {
				// The cast assumes saveCredentials answers with a ReferenceResponse; a null ref
				// leaves the screen as it is, with the fields enabled again.
				ReferenceResponse referenceResponse = (ReferenceResponse) viewModelBaseResponse.response;
				if(referenceResponse.ref != null) {
					// The "signup" uri tells verification to continue with the password step.
					Bundle extras = new Bundle();
					extras.putString("server_uri", referenceResponse.ref.uri);
					// Trimmed here even though submit sends the raw text, so the verify screen
					// gets the address without leading or trailing spaces.
					extras.putString("extra_email_address", emailField.getText().toString().trim());
					getDashboardActivity().showVerifyEmailFragment(extras, true);
				}
			} else if(viewModelBaseResponse.errorResponse != null) {
				showErrorToast(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl);
			} else if(viewModelBaseResponse.validationErrors != null) {
				for(ValidationError error : viewModelBaseResponse.validationErrors) {
					// Any field other than "name" lands on the email field, for example an error
					// for "email" or for an unknown field. If one field has several errors, the
					// last setError wins.
					EditText field = "name".equals(error.errorField) ? nameField : emailField;
					field.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
				}
			}
		}
	};

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableSecurity();
		viewModel = ViewModelProviders.of(this).get(CredentialViewModel.class);
		viewModel.getResponses().observe(this, responseObserver);
	}

	@Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup, container, false);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nameField = view.findViewById(R.id.text_name);
		emailField = view.findViewById(R.id.text_email);
		signUpButton = view.findViewById(R.id.btn_signup);
		signUpButton.setOnClickListener(this);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override public void onPause() {
		super.onPause();
		// Closes the soft keyboard when the screen is paused, using the email field as the anchor
		// view.
		diManager.getKeyboardHelper().hide(emailField);
	}

	/**
	 * Name and email go to the server as typed; the server validates both.
	 */
	public void submit() {
		// Disabling the inputs first stops a second tap from sending the credentials again while
		// the first request is pending.
		showProgress();
		viewModel.saveCredentials(nameField.getText().toString(), emailField.getText().toString());
	}

	@Override protected String getScreenTag() {return "Sign Up View";}
	public void showProgress() {
		nameField.setEnabled(false);
		emailField.setEnabled(false);
		signUpButton.setEnabled(false);
	}
	@Override public void hideProgress() {
		nameField.setEnabled(true);
		emailField.setEnabled(true);
		signUpButton.setEnabled(true);
	}

	@Override public void onClick(View v) {
		// The click sound plays for every click this fragment handles, before the id is checked;
		// ids other than the two buttons do nothing more.
		SoundEffects.playClick(requireContext());
		if(v.getId() == R.id.btn_signup) {
			submit();
		} else if(v.getId() == R.id.btn_login) {
			getDashboardActivity().showLoginFragment();
		}
	}
}
