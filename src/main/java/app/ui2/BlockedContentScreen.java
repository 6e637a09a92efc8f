/*
 * Hosts the blocked content list for one profile as a child fragment inside a bare frame.
 * newInstance stores the caller's bundle as the arguments. onViewCreated reads the profile id from
 * them and adds the list once into the frame that onCreateView builds.
 */
package app.ui2;

import app.screens.BlockedContentFragment;
import app.screens.OrientationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvilio.kai.R;

/**
 * Parent-area screen that holds the blocked content list of the profile named by
 * "extra.profile.id" as its child; the list secures this screen again after a permission prompt.
 */
public class BlockedContentScreen extends OrientationFragment {

    /**
     * The bundle must carry the profile id as a long under "extra.profile.id"; Bundle.getLong
     * gives 0 when the key is absent.
     */
    public static BlockedContentScreen newInstance(Bundle args) {
        BlockedContentScreen fragment = new BlockedContentScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenTag() {
        return "Blocked Content Screen View";
    }

    /**
     * Left empty because this screen draws no progress view of its own.
     */
    @Override
    protected void hideProgress() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // The id lets the child fragment manager place the list in this frame and find it again
        // when the screen is recreated.
        view.setId(R.id.fragmentContainer);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added once; after recreation the child manager restores the list itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, BlockedContentFragment.newInstance(getArguments().getLong("extra.profile.id")))
                    .commit();
        }
    }
}
