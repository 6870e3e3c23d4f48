/*
 * Bundles seven strings passed in at construction: user id and email, app name, brand, account,
 * asset account and a push token. They have no setters, so they are read-only after construction.
 */
package com.dalsanix.voiceclientsdk.jdos;

public class VoiceClientInitJDO {

    String UserId;
    String UserEmail;
    String AppName;
    String BrandId;
    String AccountId;
    String AssetAccountId;
    String FirebaseToken;

    /**
     * The argument order differs from the field order: firebaseToken comes before assetAccountID
     * at the end. All seven are strings, so a positional mix-up compiles silently.
     */
    public VoiceClientInitJDO(String userId, String userEmail, String appName, String brandId, String accountId, String firebaseToken,String assetAccountID) {
        UserId = userId;
        UserEmail = userEmail;
        BrandId = brandId;
        AccountId = accountId;
        AppName = appName;
        FirebaseToken = firebaseToken;
        AssetAccountId = assetAccountID;
    }

    public String getAccountId() {
        return AccountId;
    }

    public String getAppName() {
        return AppName;
    }

    public String getBrandId() {
        return BrandId;
    }

    public String getFirebaseToken() {
        return FirebaseToken;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public String getAssetAccountId() {
        return AssetAccountId;
    }
}
