package app.ui2;

import app.prefs.AppPreferences;
import app.screens.OrientationFragment;
import app.ui.DebouncedClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.belvilio.kai.R;

/**
 * Parent account screen: shows the parent's name and email; the name opens the rename screen and
 * "change password" the password screen.
 */
public class ParentAccountFragment extends OrientationFragment {

	@Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account_info, container, false);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.name).setOnClickListener(new DebouncedClickListener(v -> getDashboardActivity().showChangeUsernameFragment()));
		view.findViewById(R.id.change_password).setOnClickListener(new DebouncedClickListener(v -> getDashboardActivity().showChangePasswordFragment()));
		hideProgress();
	}

	/**
	 * Shows the stored name again each time, so a rename is seen on return.
	 */
	@Override protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible && getView() != null) {
			((TextView) getView().findViewById(R.id.name)).setText(AppPreferences.getInstance().getDisplayName());
			((TextView) getView().findViewById(R.id.email)).setText(AppPreferences.getInstance().getPersonEmail());
		}
	}

	@Override protected String getScreenTag() {return "Account View";}

	@Override protected void hideProgress() {
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
		getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
	}
}
