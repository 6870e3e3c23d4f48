package app.compat.errors

import app.util.errors.ThrowableSuppressor

/**
 * Android-aware implementation that defers to the platform when running on
 * SDK 19+ (Kit Kat) and otherwise records the suppressed throwable via the
 * superclass fallback implementation.
 */
open class AndroidThrowableSuppressor : ThrowableSuppressor() {

    final override fun suppress(cause: Throwable, exception: Throwable) {
        val sdkInt = SdkVersionHolder.sdkInt
        // Only a known SDK below 19 takes the reflective path. A null SDK, meaning not on Android
        // or a failed lookup, calls addSuppressed directly.
        if (sdkInt != null && sdkInt < 19) {
            super.suppress(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    private object SdkVersionHolder {
        val sdkInt: Int? = try {
            // The class is loaded by name, so this class still loads where the Android classes are
            // absent.
            val versionClass = Class.forName("android.os.Build\u0024VERSION")
            val sdkIntField = versionClass.getField("SDK_INT")
            (sdkIntField.get(null) as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
