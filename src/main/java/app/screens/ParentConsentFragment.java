/*
 * Shows the parent consent screen. When the view is created it hides the game background and all
 * game controls and styles the policy text. Once the view is ready it zooms the game out and
 * starts the root container's animated background, and destroying the view hides the navigation
 * menu.
 */
package app.screens;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;

import app.content.NavigationWrapper;
import app.log.Logger;
import app.util.ScreenUtils;

public class ParentConsentFragment extends BaseScreenFragment
{

    private CircularProgressButton signUpButton;

    private CircularProgressButton loginButton;

    private TextView policyText;

    private View rootContainer;

    private void setupPolicyText()
    {
        ScreenUtils.applyTextStyle(getActivity(), policyText, false);
    }

    private Logger logger = Logger.forClass(ParentConsentFragment.class);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_parent_consent, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        NavigationWrapper.getInstance().setMenuVisible(false);
    }

    @Override
    public String getScreenTag()
    {
        return "Parent Consent View";
    }

    /**
     * The empty body means no up handling runs for this screen.
     */
    @Override
    public void onUp() { }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GameConvoScreen convoScreen = GameConvoScreen.getInstance();
        convoScreen.getGameInteractor()
                .hideBackground();

        rootContainer = view.findViewById(R.id.root_container);
        signUpButton = view.findViewById(R.id.btn_sign_up);
        loginButton = view.findViewById(R.id.btn_login);
        policyText = view.findViewById(R.id.tv_sign_up_policy);

        setupPolicyText();

        GameConvoScreen.getInstance()
                .hideAllControls();
    }

    @Override
    public void onViewReady()
    {
        super.onViewReady();

        try
        {
            GameConvoScreen.getInstance()
                    .getGameInteractor()
                    .zoomOut();

            // The root background must be an AnimationDrawable, or the cast throws and the
            // exception is only printed. Zoom-out and the animation share this try, so a failure
            // in zoomOut also skips the animation.
            AnimationDrawable drawable = (AnimationDrawable) rootContainer.getBackground();
            drawable.setExitFadeDuration(getResources().getInteger(R.integer.fade_out_anim_duration));
            // Started only when not already running, so a repeated ready call does not restart the
            // frames.
            if(!drawable.isRunning())
                drawable.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
