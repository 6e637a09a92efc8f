/*
 * ApiKeyViewModel whose refresh sends the createDefaultProfile request and posts the reply into
 * the inherited responseLiveData, so observers of that LiveData receive it on the main thread.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class SessionViewModel extends ApiKeyViewModel {

    public SessionViewModel(@NonNull Application application) {
        super(application);
    }

    public void refresh() {
        sendRequestWithCallback(requestBuilder.createDefaultProfile(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

}
