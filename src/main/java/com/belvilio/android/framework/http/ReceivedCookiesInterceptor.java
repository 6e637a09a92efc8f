/*
 * Inspects each response after the call proceeds. When it carries Set-Cookie headers, each header
 * is cut to the part before its first ';' and stored once in a set, which is handed to NAuth's
 * putCookie. The response is returned unchanged.
 */
package com.belvilio.android.framework.http;

import com.belvilio.android.framework.NAuth.NAuth;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashSet;

public class ReceivedCookiesInterceptor implements Interceptor {


    @Override public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<>();

            for (String header : originalResponse.headers("Set-Cookie")) {
                // log only the cookie name, never its value
                System.out.println("Saving cookie : "+header.split("=", 2)[0]);
                //only keep up to ';'
                String cookieData= "";
                if(header.contains(";"))
                {
                    cookieData = header.split(";")[0];
                }
                else{
                    cookieData = header;
                }
                cookies.add(cookieData+";");
            }

            NAuth.getInstance().putCookie(cookies);
        }

        return originalResponse;

    }
}
