/*
 * Forwards the chain's request to the next stage as it is and returns that stage's response. The
 * class is marked deprecated.
 */
package app.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

@Deprecated
public class LegacyHeaderInterceptor implements Interceptor {

  // Passes the request on unchanged.
  @Override public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request());
  }
}
