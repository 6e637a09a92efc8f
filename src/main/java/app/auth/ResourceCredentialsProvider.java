/*
 * Supplies service-account credentials to Google API clients by parsing a credential file packaged
 * as a raw resource.
 */
package app.auth;

import android.content.Context;

import com.google.api.gax.core.CredentialsProvider;
import com.google.auth.Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.belvilio.kai.R;

import java.io.IOException;

public class ResourceCredentialsProvider implements CredentialsProvider {
    Context context;

    public ResourceCredentialsProvider(Context context) {
        this.context = context;
    }

    @Override
    public Credentials getCredentials() throws IOException {
        // Each call opens and parses the resource anew; a read or parse failure surfaces as the
        // IOException.
        return ServiceAccountCredentials.fromStream(context
                .getResources()
                .openRawResource(R.raw.credential));
    }
}
