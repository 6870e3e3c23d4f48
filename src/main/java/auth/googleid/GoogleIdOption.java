/*
 * Builds a Credential Manager request option that asks for a Google ID token credential. The
 * nested builder collects the server client id, nonce and account-filter flag and hands them to
 * the constructor. The constructor packs them into request bundles through BundleFactory and also
 * keeps them in fields for the getters. An empty server client id is rejected both by the builder
 * setter and by the constructor.
 */
package auth.googleid;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.GetCustomCredentialOption;

/** The Google Id Token Credential request option */
public final class GoogleIdOption extends GetCustomCredentialOption{
	private final boolean filterByAuthorizedAccounts;
	@NonNull private final String serverClientId;
	private final String nonce;

	public boolean isFilterByAuthorizedAccounts(){
		return this.filterByAuthorizedAccounts;
	}

	@Nullable public String getNonce(){
		return this.nonce;
	}

	public String getServerClientId(){
		return this.serverClientId;
	}

	public GoogleIdOption(@NonNull String serverClientId, String nonce, 
			boolean filterByAuthorizedAccounts){
		// BundleFactory is called twice, so request data and candidate query data are two separate
		// bundles with the same content; the remaining arguments go to the superclass unchanged.
		super("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", BundleFactory.createRequestBundle(serverClientId, nonce, 
				filterByAuthorizedAccounts), BundleFactory.createRequestBundle(serverClientId, nonce, 
				filterByAuthorizedAccounts), true, false, java.util.Collections.emptySet(), 500);
		this.serverClientId = serverClientId;
		this.nonce = nonce;
		this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
		// This check runs only after super() has already built both bundles, so an empty id is
		// packed before the exception is thrown; a null id fails here with NullPointerException.
		if(serverClientId.length() <= 0)
			throw new IllegalArgumentException("serverClientId should not be empty");
	}

	/** Builder for {@link GoogleIdOption}. */
	public static final class GoogleIdOptionBuilder{
		private String nonce;
		/**
		 * Defaults to true, so a builder whose setter is never called asks to filter by authorized
		 * accounts.
		 */
		private boolean filterByAuthorizedAccounts = true;
		/**
		 * Starts empty, so calling build() before setServerClientId always ends in the
		 * constructor's IllegalArgumentException.
		 */
		@NonNull
		private String serverClientId = "";

		public GoogleIdOption build(){
			return new GoogleIdOption(this.serverClientId, this.nonce, this.filterByAuthorizedAccounts);
		}

		public void setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts){
			this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
		}

		public void setNonce(String nonce){
			this.nonce = nonce;
		}

		public void setServerClientId(@NonNull String serverClientId){
			// Rejects an empty id at set time rather than at build(); a null argument fails at
			// length() with NullPointerException.
			if(serverClientId.length() <= 0)
				throw new IllegalArgumentException("serverClientId should not be empty");
			this.serverClientId = serverClientId;
		}
	}

	public static final class BundleFactory{
		/**
		 * Writes the three given values plus fixed defaults: no linked service id, no token
		 * deposition scopes, and both verified phone number and auto-select set to false. A null
		 * nonce is stored as a null entry.
		 */
		public static final Bundle createRequestBundle(@NonNull String serverClientId, 
				String nonce, boolean filterByAuthorizedAccounts){
			Bundle bundle = new Bundle();
			bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID",
					serverClientId);
			bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
			bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_" + 
					"BY_AUTHORIZED_ACCOUNTS", filterByAuthorizedAccounts);
			bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_LINKED_SERVI" + 
					"CE_ID", null);
			bundle.putStringArrayList("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID" + 
					"_TOKEN_DEPOSITION_SCOPES", null);
			bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VE" + 
					"RIFIED_PHONE_NUMBER", false);
			bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELEC" + 
					"T_ENABLED", false);
			return bundle;
		}
	}
}
