/*
 * Drives the loading stage: it fetches API keys and profiles through the inherited
 * sendRequestWithCallback, listens for asset broadcasts, and reports each outcome on its own
 * MediatorLiveData (keysLoaded, profilesLoaded, assetLoadResult). The receiver is registered on
 * the application context in the constructor and unregistered in onCleared, so it stays registered
 * for as long as this view model lives. handleApiKeys ends by calling persistActiveProfile, which
 * prefetches the speech session with the stored key. releaseSession and releaseGame let the screen
 * shut down the speech helper and the asset service.
 */
package app.viewmodels;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.corella.responses.ApiKeysResponse;
import com.belvilio.kai.corella.responses.AssetLoadCompleteResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.lang.reflect.InvocationTargetException;

import app.api.ContentApi;
import app.api.KaiRequestFactory;
import app.events.ProfileListResult;
import app.prefs.AppPreferences;
import app.speech.SpeechRepository;
import app.util.RemoteConfigManager;

public class AssetLoadViewModel extends RequestViewModel {
    SpeechRepository sessionHelper;

    private GameAssetManager gameManager;
    private final Application app;
    private MediatorLiveData<AssetLoadCompleteResponse> assetLoadResult;
    private MediatorLiveData<Boolean> profilesLoaded;
    private MediatorLiveData<Boolean> keysLoaded;

    /**
     * assetReceiver is a field initializer, so it already exists when registerAssetReceiver runs
     * here.
     */
    public AssetLoadViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        this.app = application;
        gameManager = CrazyTalkerApplication.getDIManager(application).getAssetLoader();
        registerAssetReceiver();
        assetLoadResult = new MediatorLiveData<>();
        profilesLoaded = new MediatorLiveData<>();
        keysLoaded = new MediatorLiveData<>();
        sessionHelper = new SpeechRepository(application);
    }

    @Override
    public void onResult(Object response) {

    }

    /**
     * Runs after the key request. A version that differs from the stored one triggers a forced
     * RemoteConfigManager fetch that reports on keysLoaded, and then the new key and version are
     * stored. For example, stored 3 and received 4 gives fetch(true, 3, key, keysLoaded) and
     * leaves 4 stored, so the next identical response takes the else branch, whose fetch gets null
     * and so cannot post to keysLoaded.
     */
    private void handleApiKeys(ViewModelBaseResponse response) {

        if (response.response != null) {
            ApiKeysResponse keys = (ApiKeysResponse) response.response;
            if (keys.getVersion() != diManager.getPreferences().getApiKeyFetchVersion()) {
                // The stored version is read before it is overwritten below, so the fetch receives
                // the previous version, not keys.getVersion().
                new RemoteConfigManager().fetch(true, diManager.getPreferences().getApiKeyFetchVersion(), keys.getKey(), keysLoaded);
                diManager.getPreferences().setSpeechApiKey(keys.getKey());
                diManager.getPreferences().setApiKeyFetchVersion(keys.getVersion());
            } else {
                new RemoteConfigManager().fetch(false, diManager.getPreferences().getApiKeyFetchVersion(), keys.getKey(), null);
            }

            // Runs on both branches after setSpeechApiKey, so the prefetch uses the key just saved
            // when it changed.
            persistActiveProfile();

        } else if (response.errorResponse != null) {
            String code = response.errorResponse.errorCode;

        }
    }

    /**
     * Posts true only when the response holds at least one profile; a null or empty array, a
     * non-forbidden error or validation errors post false. A PAGE_FORBIDDEN error with no
     * validation errors posts nothing, so observers of profilesLoaded wait for a later value.
     */
    private void handleProfiles(ViewModelBaseResponse response) {
        AllProfileResponse resp = (AllProfileResponse) response.response;
        if (response.response != null) {
            if (resp.getProfiles() != null && resp.getProfiles().length > 0) {
                diManager.getPreferences().saveProfiles(resp.getProfiles());
                // Keeps an active profile that is already stored; only when none is stored does
                // the first returned profile become active.
                if (diManager.getPreferences().getActiveProfile() == null)
                    diManager.getPreferences().saveActiveProfile(resp.getProfiles()[0]);
                AppPreferences.getInstance().setProfileDirty(false);
                BusProvider.getInstance().postToUIThread(new ProfileListResult(true, resp));
                profilesLoaded.postValue(true);
            }  else {
                profilesLoaded.postValue(false);
            }

        } else if (response.errorResponse != null && !response.errorResponse.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
            profilesLoaded.postValue(false);
        } else if (response.validationErrors != null) {
            profilesLoaded.postValue(false);
        }
    }

    @Override
    public void broadcastError(ErrorResponse error) {
        super.broadcastError(error);
    }

    public void releaseSession() {
        sessionHelper.cleanUp();
    }

    public void loadApiKeys() {
        sendRequestWithCallback(new ContentApi().getApiKeys(), this::handleApiKeys);
    }

    /**
     * Translates the result_id extra into an AssetLoadCompleteResponse; only the asset-available
     * case carries an id, read from the asset_id extra, and any action not listed is ignored.
     */
    private BroadcastReceiver assetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("result_id");

            switch (action) {
                case "result_id_extraction_complete":
                    assetLoadResult.postValue(new AssetLoadCompleteResponse(true, null, 0));
                    break;
                case "result_id_asset_available":
                    String id = intent.getExtras().getString("asset_id");
                    assetLoadResult.postValue(new AssetLoadCompleteResponse(true, id, 1));
                    break;
                case "asset_download_failed":
                    assetLoadResult.postValue(new AssetLoadCompleteResponse(false, null, 1));
                    break;
                case "result_asset_lookup_fetch_failed":
                    assetLoadResult.postValue(new AssetLoadCompleteResponse(false, null, 0));
                    break;
            }

        }
    };

    public MediatorLiveData<AssetLoadCompleteResponse> getAssetLoadResult() {
        return assetLoadResult;
    }

    public MediatorLiveData<Boolean> getProfilesLoaded() {
        return profilesLoaded;
    }

    public MediatorLiveData<Boolean> getKeysLoaded() {
        return keysLoaded;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        unregisterAssetReceiver();
    }

    private void registerAssetReceiver() {
        IntentFilter filter = new IntentFilter("com.belvilio.kai.game.ASSET_AVAILABLE");
        // From API 33 a runtime receiver must declare exportedness; not exported limits delivery
        // to this app, as the signature permission does before API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            app.getApplicationContext().registerReceiver(assetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            app.getApplicationContext().registerReceiver(assetReceiver, filter, "com.belvilio.kai.permission.ASSET_BROADCAST", null);
    }

    private void unregisterAssetReceiver() {
        app.getApplicationContext().unregisterReceiver(assetReceiver);
    }

    public void releaseGame() {
        gameManager.stopAssetService();
    }

    public void loadProfiles() {
        sendRequestWithCallback(new KaiRequestFactory().listProfiles(), this::handleProfiles);
    }

    /**
     * Reads whatever speech key the preferences hold at call time, so calling it before any key is
     * saved passes that unset value.
     */
    public void persistActiveProfile() {
        sessionHelper.prefetch(diManager.getPreferences().getSpeechApiKey());
    }
}
