/*
 * Runs IHttpRequest objects on a pool of three worker threads and reports each outcome to a
 * ResponseCallback. A task executes its request, then dispatchResult picks one outcome in this
 * order: success, error response, validation errors, precondition errors. It posts that callback
 * through the Handler given to the constructor, or calls it on the worker thread when that Handler
 * is null. After shutdown, submit and execute drop their input.
 */
package com.belvilio.kai.ui.utils;

import android.os.Handler;

import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestDispatcher {

    /**
     * Nulled by shutdown; submit and execute check for null, so a dispatcher cannot be restarted
     * once shut down.
     */
    private ExecutorService executor;

    /**
     * Null is allowed and means that callbacks run on the pool thread.
     */
    private final Handler mainHandler;

    private class HttpRequestTask implements Runnable {

        private final IHttpRequest request;
        private final ResponseCallback callback;

        HttpRequestTask(IHttpRequest request, ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        // Delivers the result on the handler's thread when one is set, else on the worker thread
        private void dispatchResult() {
            // A null request or callback means no callback at all; a failed request with none of
            // the three error values also gets no callback.
            if (request != null && callback != null) {
                if (request.isSuccessful()) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getResponse runs inside the posted Runnable, so the value is
                                // read on the handler's thread after the worker has moved on.
                                callback.onSuccess(request.getResponse());
                            }
                        });
                    } else
                        callback.onSuccess(request.getResponse());
                } else if (request.getErrorResponse() != null) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(request.getErrorResponse());
                            }
                        });
                    } else
                        callback.onError(request.getErrorResponse());
                } else if (request.getValidationErrors() != null) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onValidationErrors(request.getValidationErrors());
                            }
                        });
                    } else
                        callback.onValidationErrors(request.getValidationErrors());
                } else if (request.getPreConditionErrors() != null) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPreConditionFailed(request.getPreConditionErrors());
                            }
                        });
                    } else
                        callback.onPreConditionFailed(request.getPreConditionErrors());
                }


            }
        }

        @Override
        public void run() {
            // Exceptions from execute, or from a callback called directly on the worker, are
            // printed and swallowed; callbacks posted to the handler run outside this try.
            try {
                if (request != null) {
                    request.execute();
                    dispatchResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public RequestDispatcher(Handler mainHandler) {
        this.mainHandler = mainHandler;
        // Three threads, so at most three requests run at once and the rest wait in the queue.
        executor = Executors.newFixedThreadPool(3);

    }

    public void shutdown() {
        // shutdownNow interrupts running tasks and discards queued ones.
        executor.shutdownNow();
        executor = null;
    }

    public void submit(IHttpRequest request, ResponseCallback callback) {
        if (executor != null)
            executor.submit(new HttpRequestTask(request, callback));
    }

    public void execute(Runnable runnable) {
        if (executor != null)
            executor.execute(runnable);
    }

    public interface ResponseCallback {
        void onSuccess(Object response);

        void onError(ErrorResponse errorResponse);

        void onPreConditionFailed(PreConditionResponse response);

        void onValidationErrors(List<ValidationError> errors);
    }
}
