/*
 * Drives an OTP step of multi-factor login against the auth domain. The caller supplies a session
 * and type through the chained setters, then calls sendOTP, resendOTP or verifyOTP, each posting
 * to its endpoint with the session token in the x-auth-token header. The shared handler stores the
 * token from each parsed reply back into the session. I/O, parsing and server errors surface as
 * MFAException.
 */
package com.synorix.api.service;

import com.synorix.api.constants.Constants;
import com.synorix.api.enums.MFATypes;
import com.synorix.api.exception.MFAException;
import com.synorix.api.http.HttpMethod;
import com.synorix.api.http.HttpRequest;
import com.synorix.api.http.HttpResponse;
import com.synorix.api.http.UrlFetcher;
import com.synorix.api.model.JacksonObjectMapper;
import com.synorix.api.model.mfa.MFAResponse;
import com.synorix.api.model.mfa.MFASession;
import com.synorix.api.utils.Preconditions;
import com.synorix.api.utils.Utils;

import java.io.IOException;

public class MFAService extends AWAuthService {
    private MFASession mfaSession;
    private MFATypes mfaType;

    public MFAService(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot, String project) {
        super(liveMode, authDomain, isCustomDomain, useAppspot, project, true);
    }

    /**
     * Only status codes of 500 and above are treated as errors here; 4xx replies fall through to
     * normal parsing. The server's error text is used when the body converts to MFAResponse,
     * otherwise a generic message.
     */
    private void checkErrorResponse(HttpResponse response) throws MFAException {
        if (response.getStatusCode() >= 500) {
            // Parse as error response
            MFAResponse resp = Utils.safeConvertJson(
                    response.getResponseContent(),
                    MFAResponse.class
            );

            if(resp == null){
                resp = new MFAResponse();
                resp.setError("Something went wrong with MFA Service ");
            }

            throw new MFAException(resp.getError());
        }
    }

    /**
     * Any exception raised while parsing or storing the token, including the
     * IllegalArgumentException for a null result, is wrapped into MFAException with the raw body
     * appended.
     */
    private MFAResponse mfaResponseHandler(HttpResponse response) throws MFAException {
        checkErrorResponse(response);

        try {
            MFAResponse resp = new JacksonObjectMapper().readValue(
                    response.getResponseContent(),
                    MFAResponse.class
            );

            if (resp == null) {
                throw new IllegalArgumentException("invalid json content from full auth");
            }

            // Overwrites the session token with the one in this reply, even when it is null, so
            // the next send, resend or verify carries whatever the server last returned.
            this.mfaSession.setMfaSessionToken(resp.getToken());

            return resp;
        } catch (Exception e) {
            throw new MFAException(
                    e.getMessage() +
                            ". \n Got " + response.getResponseContent() +
                            " \n response content: " + response.getResponseContent()
            );
        }
    }

    public MFAResponse resendOTP() throws MFAException {
        // The guards run before the request is built, so a failing check sends nothing.
        Preconditions.check(this.mfaSession == null, "Invalid MFA Session");
        Preconditions.check(this.mfaType == null, "Invalid MFA Type");

        try {
            HttpRequest req = new HttpRequest(
                    Constants.MFA.getResendEmailOTPEndpoint(this.liveMode, authDomain),
                    HttpMethod.POST
            );

            req.addHeader("Content-Type", "application/json");
            req.addHeader("x-auth-token", this.mfaSession.getMfaSessionToken());

            HttpResponse res = UrlFetcher.makeRequest(req);
            return mfaResponseHandler(res);
        } catch (IOException e) {
            throw new MFAException(e.getMessage());
        }
    }

    /**
     * Same request shape as resendOTP but against the send endpoint; a successful reply replaces
     * the session token.
     */
    public MFAResponse sendOTP() throws MFAException {
        Preconditions.check(this.mfaSession == null, "Invalid MFA Session");
        Preconditions.check(this.mfaType == null, "Invalid MFA Type");

        try {
            HttpRequest req = new HttpRequest(
                    Constants.MFA.getSendEmailOTPEndpoint(this.liveMode, authDomain),
                    HttpMethod.POST
            );

            req.addHeader("Content-Type", "application/json");
            req.addHeader("x-auth-token", this.mfaSession.getMfaSessionToken());

            HttpResponse res = UrlFetcher.makeRequest(req);
            return mfaResponseHandler(res);
        } catch (IOException e) {
            throw new MFAException(e.getMessage());
        }
    }

    /**
     * Returns this so the session and type setters can be chained before a send or verify call.
     */
    public MFAService setMFASession(MFASession mfaSession) {
        this.mfaSession = mfaSession;
        return this;
    }

    public MFAService setMFAType(MFATypes mfaType) {
        this.mfaType = mfaType;
        return this;
    }

    public MFAResponse verifyOTP(String otp) throws MFAException {
        Preconditions.check(this.mfaSession == null, "Invalid MFA Session");
        Preconditions.check(this.mfaType == null, "Invalid MFA Type");
        // A null or empty OTP is checked alongside the session and type before any request.
        Preconditions.check(otp == null || otp.isEmpty(), "Invalid OTP");

        try {
            HttpRequest req = new HttpRequest(
                    Constants.MFA.getVerifyEmailOTPEndpoint(this.liveMode, authDomain),
                    HttpMethod.POST
            );

            req.addHeader("Content-Type", "application/json");
            req.addHeader("x-auth-token", this.mfaSession.getMfaSessionToken());
            req.addHeader("x-otp", otp);

            HttpResponse res = UrlFetcher.makeRequest(req);
            return mfaResponseHandler(res);
        } catch (IOException e) {
            throw new MFAException(e.getMessage());
        }
    }
}
