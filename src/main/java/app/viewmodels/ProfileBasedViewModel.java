/*
 * Adds nothing to ChildSettingsViewModel; it only passes the application to the inherited
 * constructor.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

public class ProfileBasedViewModel extends ChildSettingsViewModel {
  public ProfileBasedViewModel(@NonNull Application application) {
    super(application);
  }
}
