/*
 * Bound service that exposes the account authenticator to the system: onCreate builds it once and
 * onBind returns its binder for each bind. The authenticator stores nothing and handles no account
 * action; each override returns null, so add, token and credential requests give no result Bundle.
 * The service itself is the Context handed to the authenticator.
 */
package com.jalrera.travelizeultrastd.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator for the "com.jalrera.travelizeultrastd" account type, so that SplashScreen can add
 * its sync account. The account has no credentials, so every request answers null.
 */
public class AuthenticatorService extends Service {

    /**
     * Null until onCreate; onBind depends on the system calling onCreate first, as it does for a
     * service.
     */
    public Authenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getIBinder comes from AbstractAccountAuthenticator and wraps this authenticator for
        // calls from the account manager.
        return authenticator.getIBinder();
    }

    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        /**
         * Returns null and leaves the response untouched, so no account is added through this
         * path.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        /**
         * Never issues a token; a caller asking for one gets no result.
         */
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        /**
         * Null as well, so a feature query gets no answer.
         */
        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
