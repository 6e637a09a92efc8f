/*
 * Adds nothing to ApiKeyViewModel beyond passing the application to its constructor.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

public class SettingsViewModel extends ApiKeyViewModel {
    public SettingsViewModel(@NonNull Application application) {
        super(application);
    }
}
