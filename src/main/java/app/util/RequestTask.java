/*
 * Runs an HTTP request through a pooled background task and hands the same request object, now
 * executed, to an optional listener once the task finishes.
 */
package app.util;

import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.services.CustomPooledTask;

public class RequestTask extends CustomPooledTask<IHttpRequest, Void, IHttpRequest> {

    private final ResultListener listener;

    public RequestTask(ResultListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public IHttpRequest doInBackground(IHttpRequest... params) {
        // Only the first argument is executed; calling with none throws.
        params[0].execute();
        return params[0];
    }

    @Override
    protected void onPostExecute(IHttpRequest result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface ResultListener {
        void onResult(IHttpRequest response);
    }
}
