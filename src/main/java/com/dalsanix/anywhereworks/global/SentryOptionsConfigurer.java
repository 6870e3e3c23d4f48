/*
 * Sentry setup callback that reads the DSN from the application's appSettings key "SENTRY_DNS",
 * falling back to an empty string. It installs a StartupHelper as the before-send hook, so every
 * event passes through it first.
 */
package com.dalsanix.anywhereworks.global;

import app.startup.StartupHelper;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryOptionsConfigurer implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    public final AWApplication application;

    public SentryOptionsConfigurer(AWApplication application) {
        this.application = application;
    }

    @Override
    public final void configure(SentryAndroidOptions sentryOptions) {
        SentryAndroidOptions options = (SentryAndroidOptions)sentryOptions;
        options.setDsn(application.appSettings.getString("SENTRY_DNS", ""));
        options.setBeforeSend(new StartupHelper());
    }
}
