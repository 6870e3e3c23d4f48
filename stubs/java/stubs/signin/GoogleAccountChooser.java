// Stand-in for the Google account chooser that Play services' credential provider shows for a
// Sign in with Google request; there is no Google sign-in service here. androidx.credentials
// reaches it as it reaches a real provider: the manifest's CredentialProviderMetadataHolder
// names it under androidx.credentials.CREDENTIAL_PROVIDER_KEY, the path the library takes where
// the platform has no credential service (the host's TestAWApplication reports none, since
// Robolectric's has no system side). It holds one Google account and
// answers a GetSignInWithGoogleOption with that account's Google ID token credential: an
// unsigned JWT whose audience is the request's server client id and which carries its nonce.
// Other requests find no credential.
package stubs.signin;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class GoogleAccountChooser implements CredentialProvider {
    /** The one Google account on this "device". */
    public static final String ACCOUNT = "google@example.com";

    public GoogleAccountChooser(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                GetSignInWithGoogleOption google = (GetSignInWithGoogleOption) option;
                GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                        .setId(ACCOUNT)
                        .setIdToken(idToken(google.getServerClientId(), google.getNonce()))
                        .build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No Google account for this request")));
    }

    /** header.payload. of an unsigned JWT with the claims a Google ID token carries. */
    private static String idToken(String audience, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", Integer.toHexString(ACCOUNT.hashCode()))
                    .put("email", ACCOUNT)
                    .put("email_verified", true)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (nonce != null) {
                claims.put("nonce", nonce);
            }
            return base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("The account chooser saves no credentials")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
