/*
 * Base for these view models: it gets the app's service container, owns one RequestDispatcher, and
 * offers two ways to send a request. sendRequest routes success to the overridable onResult,
 * validation errors to onValidationErrors and errors to broadcastError, while
 * sendRequestWithCallback wraps every outcome kind into a ViewModelBaseResponse for a
 * caller-supplied ResponseCallback. Clearing the view model shuts the dispatcher down, unless a
 * subclass overrides onCleared without calling super.
 */
package app.viewmodels;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.util.List;

import app.util.AppServices;

public abstract class RequestViewModel extends AndroidViewModel {
    protected AppServices diManager;
    private RequestDispatcher requestHandler;

    public RequestViewModel(@NonNull Application application) {
        super(application);

        diManager = CrazyTalkerApplication.getDIManager(application);
        // The no-argument Handler binds to the Looper of the constructing thread, which must have
        // one; view models are normally built on the main thread.
        requestHandler = new RequestDispatcher(new Handler());
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        cancelRequests();
    }

    public void cancelRequests() {
        if (requestHandler != null) {
            requestHandler.shutdown();
        }
    }

    public void sendRequest(IHttpRequest request) {
        requestHandler.submit(request, new RequestDispatcher.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // An IllegalStateException thrown by onResult, such as LiveData.setValue called
                // off the main thread, is printed instead of propagating into the dispatcher.
                try {
                    onResult(result);
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                broadcastError(error);
            }

            @Override
            public void onPreConditionFailed(PreConditionResponse response) {

            }

            @Override
            public void onValidationErrors(List<ValidationError> errors) {
                RequestViewModel.this.onValidationErrors(errors);
            }
        });
    }

    public void onResult(Object result) {

    }

    public void onValidationErrors(List<ValidationError> validationErrors) {

    }

    /**
     * Broadcasts every error except PAGE_FORBIDDEN to receivers of the action within this app's
     * own package, with the code under the "error_code" extra. errorResponse and its errorCode
     * must be non-null because equals is called on the code.
     */
    public void broadcastError(ErrorResponse errorResponse) {
        if (!errorResponse.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
            Intent intent = new Intent();
            intent.setPackage(getApplication().getPackageName());
            intent.setAction("com.belvilio.kai.receiver");
            intent.putExtra("error_code", errorResponse.errorCode);
            getApplication().getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Each outcome becomes a ViewModelBaseResponse with exactly one of its four slots filled, in
     * the order response, error, validation errors, precondition; for example an error yields
     * (null, error, null, null). A null callback still sends the request but drops every outcome,
     * and unlike sendRequest no error is broadcast.
     */
    public void sendRequestWithCallback(IHttpRequest request, ResponseCallback callback) {
        requestHandler.submit(request, new RequestDispatcher.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onResponse(new ViewModelBaseResponse(result, null, null, null));
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                if (callback != null) {
                    callback.onResponse(new ViewModelBaseResponse(null, error, null, null));
                }
            }

            @Override
            public void onPreConditionFailed(PreConditionResponse response) {
                if (callback != null) {
                    callback.onResponse(new ViewModelBaseResponse(null, null, null, response));
                }
            }

            @Override
            public void onValidationErrors(List<ValidationError> errors) {
                if (callback != null) {
                    callback.onResponse(new ViewModelBaseResponse(null, null, errors, null));
                }
            }
        });
    }

    public interface ResponseCallback {
        void onResponse(ViewModelBaseResponse response);
    }
}
