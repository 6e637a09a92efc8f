/*
 * Adds nothing to SessionViewModel; the constructor only passes the Application through.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

public class AppViewModel extends SessionViewModel {
    public AppViewModel(@NonNull Application application) {
        super(application);
    }
}
