/*
 * Shows the parent's name and email and offers rename, password change and account deletion. The
 * AccountViewModel is made in onCreate, and its responses drive onDeleteResponse. The delete
 * confirmation shows progress before calling deleteAccount, and each response hides it again. Name
 * and email are refilled from AppPreferences whenever the screen becomes visible.
 */
package app.ui2;

import app.prefs.AppPreferences;
import app.screens.OrientationFragment;
import app.ui.DebouncedClickListener;
import app.viewmodels.AccountViewModel;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Parent account screen: shows the parent's name and email; the name opens the rename screen,
 * "change password" the password screen, and "delete account" deletes the account once confirmed.
 */
public class ParentAccountFragment extends OrientationFragment {

	private AccountViewModel viewModel;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to this fragment, so the same view model and its response stream survive a
		// configuration change.
		viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
		// Observed with the fragment as owner, so responses arrive only while it is at least
		// started; every response on this stream is handled as the delete result.
		viewModel.getResponses().observe(this, response -> onDeleteResponse(response));
	}

	@Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account_info, container, false);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.name).setOnClickListener(new DebouncedClickListener(v -> getDashboardActivity().showChangeUsernameFragment()));
		view.findViewById(R.id.change_password).setOnClickListener(new DebouncedClickListener(v -> getDashboardActivity().showChangePasswordFragment()));
		view.findViewById(R.id.tv_delete).setOnClickListener(new DebouncedClickListener(v -> confirmDelete()));
		((TextView) view.findViewById(R.id.title)).setText(R.string.parent_account);
		// Starts with the content shown and the spinner hidden; showProgress and hideProgress both
		// need this view to exist.
		hideProgress();
	}

	/**
	 * As the Unity entry's account screen: the warning, then on OK the account is deleted.
	 */
	private void confirmDelete() {
		// setCancelable(false) leaves OK and cancel as the only ways out. Progress is shown before
		// the request, so the content is gone while the request runs.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_account).setMessage(R.string.reset_delete_account_warning)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog, id) -> { showProgress(); viewModel.deleteAccount(); })
				.setNegativeButton(R.string.cancel_action, (dialog, id) -> dialog.dismiss())
				.show();
	}

	/**
	 * The account is gone: the session is cleared and the launcher starts again on the greeting, as after a log-out.
	 */
	private void onDeleteResponse(ViewModelBaseResponse response) {
		// Runs first so the content comes back even when the response carries neither a result nor
		// an error.
		hideProgress();
		// A non-null result counts as success; an error gets a toast, and the screen stays as it
		// is.
		if (response.response != null) {
			restartSignedOut();
		} else if (response.errorResponse != null) {
			showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
		}
	}

	/**
	 * Shows the stored name again each time, so a rename is seen on return.
	 */
	@Override protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// getView() is null before onCreateView and after the view is destroyed, so the refresh is
		// skipped then.
		if (visible && getView() != null) {
			((TextView) getView().findViewById(R.id.name)).setText(AppPreferences.getInstance().getDisplayName());
			((TextView) getView().findViewById(R.id.email)).setText(AppPreferences.getInstance().getPersonEmail());
		}
	}

	@Override protected String getScreenTag() {return "Account View";}

	/**
	 * Swaps the content for the loading view; getView() must be non-null, which holds from
	 * onViewCreated until the view is destroyed.
	 */
	private void showProgress() {
		getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.content).setVisibility(View.GONE);
	}

	@Override protected void hideProgress() {
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
		getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
	}
}
