/*
 * A ProfileListViewModel with no added behavior; its constructor only forwards the Application.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

public class DiscoveryViewModel extends ProfileListViewModel {
    public DiscoveryViewModel(@NonNull Application application) {
        super(application);
    }
}
