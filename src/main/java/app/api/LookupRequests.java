/*
 * Builds unexecuted GET requests for lookup endpoints, each parsed into its own response class,
 * for the caller to run.
 */
package app.api;

import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.responses.AppDialogueLookupResponse;
import com.belvilio.kai.corella.responses.lookups.CategoryLookupResponse;

public class LookupRequests {

    /**
     * These final URLs are concatenated once, when an instance is built.
     */
    private final String baseUrl = "https://backend.example/pub";

    private final String categoryUrl = baseUrl + "/api/common/lookups/category";

    private final String ageRangeUrl = baseUrl + "/api/common/lookups/age-range";

    private final String appDialogsUrl = baseUrl + "/api/common/lookups/app-dialogs";

    /**
     * Passes null for the parameter map, as every GET here does.
     */
    public SynchronousHttpRequest<AppDialogueLookupResponse> getAppDialogs() {
        SynchronousHttpRequest<AppDialogueLookupResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, appDialogsUrl, AppDialogueLookupResponse.class, null);
        return request;
    }

    public SynchronousHttpRequest<CategoryLookupResponse> getCategoryLookup() {
        SynchronousHttpRequest<CategoryLookupResponse> request = new SynchronousHttpRequest<>(RequestMethod.GET, categoryUrl, CategoryLookupResponse.class, null);
        return request;
    }

}
