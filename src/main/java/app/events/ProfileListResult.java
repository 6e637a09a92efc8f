/*
 * Pairs a success flag with the AllProfileResponse of a profile list request. Both values are set
 * once in the constructor and have no setters.
 */
package app.events;

import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

public class ProfileListResult {
    private boolean success;
    private AllProfileResponse response;

    public ProfileListResult(boolean success, AllProfileResponse response) {

        this.success = success;
        this.response = response;
    }

    public AllProfileResponse getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return success;
    }
}
