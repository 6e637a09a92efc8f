/*
 * Publishes the game start-up stage through one LiveData that starts at NOT_INITIALIZED; callbacks
 * move it to scene, asset, music, game or completion stages, and a background profile load ends in
 * a profile success or failure stage. Stage changes use setValue, so those callbacks must run on
 * the main thread. currentStage is separate state: setStage and getStage neither read nor update
 * the LiveData.
 */
package app.viewmodels;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.UnityInitializationStage;

import app.api.KaiRequestFactory;
import app.events.ProfileListResult;
import app.prefs.AppPreferences;

public class UnityInitViewModel extends AndroidViewModel {
    private MutableLiveData<UnityInitializationStage> stageLiveData;
    /**
     * Null until setStage is called; no method here keeps it in step with stageLiveData.
     */
    private UnityInitializationStage currentStage;

    public UnityInitViewModel(@NonNull Application application) {
        super(application);
        stageLiveData = new MutableLiveData<>();
        stageLiveData.setValue(UnityInitializationStage.NOT_INITIALIZED);
    }

    /**
     * The core game scene has been initialized.
     */
    public void onSceneInitialized() {
        stageLiveData.setValue(UnityInitializationStage.SCENE_INITIALIZED);
    }

    /**
     * Loads the profiles in the background and reports the outcome as a profile stage.
     */
    public void loadProfileTask() {
        // Each call starts a new task, whose result lands in stageLiveData on the main thread
        // through onPostExecute.
        new ProfileLoadTask().execute();
    }

    public void onAssetInitializationFailed() {
        stageLiveData.setValue(UnityInitializationStage.ASSET_INITIALIZATION_FAILURE);
    }

    public void onAssetInitialized() {
        stageLiveData.setValue(UnityInitializationStage.ASSET_INITIALIZED);
    }

    public void onGameInitialized() {
        stageLiveData.setValue(UnityInitializationStage.GAME_INITIALIZED);
    }

    public void setStage(UnityInitializationStage stage) {
        this.currentStage = stage;
    }

    public UnityInitializationStage getStage() {
        return currentStage;
    }

    public void onMusicInitialized() {
        stageLiveData.setValue(UnityInitializationStage.MUSIC_INITIALIZED);
    }

    public LiveData<UnityInitializationStage> getStageLiveData() {
        return stageLiveData;
    }

    public void onInitializationComplete() {
        stageLiveData.setValue(UnityInitializationStage.INITIALIZATION_COMPLETE);
    }

    private class ProfileLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without an auth token the load is skipped and treated as success, which is the only
            // way to reach the final return true.
            if (NAuth.getInstance().isTokenAvailable()) {
                SynchronousHttpRequest<AllProfileResponse> request = new KaiRequestFactory().listProfiles();
                request.execute();
                if (request.isSuccessful()) {
                    AllProfileResponse profileListResponse = request.getResponse();
                    // A successful reply with a null or empty profile array counts as failure;
                    // otherwise the list is stored, the matching profile, if found, becomes
                    // active, and the dirty flag is cleared before the event is posted.
                    if ((profileListResponse.getProfiles() != null) && (profileListResponse.getProfiles().length > 0)) {
                        AppPreferences.getInstance().setProfileList(profileListResponse);
                        Profile profile = AppPreferences.getInstance().findProfile(profileListResponse.getProfiles());
                        if (profile != null) {
                            AppPreferences.getInstance().saveActiveProfile(profile);
                        }
                        AppPreferences.getInstance().setProfileDirty(false);

                        // The event is posted before returning, so bus subscribers can see the
                        // profile list before the stage changes to PROFILE_INITIALIZED.
                        BusProvider.getInstance().postToUIThread(new ProfileListResult(true, profileListResponse));
                        return true;
                    }
                    return false;
                } else {
                    if (!request.isSuccessful()) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // No token or a non-empty list gives PROFILE_INITIALIZED; a failed request or an empty
            // list gives PROFILE_INITIALIZATION_FAILURE.
            if (success) {
                stageLiveData.setValue(UnityInitializationStage.PROFILE_INITIALIZED);
            } else {
                stageLiveData.setValue(UnityInitializationStage.PROFILE_INITIALIZATION_FAILURE);
            }
        }
    }
}
