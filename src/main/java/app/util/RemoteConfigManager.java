/*
 * Wraps Firebase Remote Config: fetch applies default settings and the XML defaults, then, only
 * when asked, fetches remote values and activates them, signalling completion through optional
 * LiveData.
 */
package app.util;

import androidx.lifecycle.MediatorLiveData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belvilio.kai.R;

public class RemoteConfigManager {

    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private void onFetchComplete(Long cacheTime, String paramName, MediatorLiveData data, Task<Void> task) {
        if (task.isSuccessful()) {
            // getString still reads the values active before this activation, so activation
            // happens when cacheTime is -1 or the parameter already has a non-empty value;
            // otherwise the fetched values stay pending.
            if (cacheTime == -1 || !getString(paramName).equals("")) {
                remoteConfig.activate();
                if (data != null) {
                    data.postValue(true);
                }
            }
        }
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public void fetch(boolean changed, Long cacheTime, String paramName, MediatorLiveData<Boolean> data) {
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        if (changed) {
            remoteConfig.fetch()
                    .addOnCompleteListener(task -> onFetchComplete(cacheTime, paramName, data, task));
        }

    }
}
