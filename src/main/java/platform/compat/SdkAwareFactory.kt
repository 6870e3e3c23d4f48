package platform.compat

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

class SdkAwareFactory {

    fun createStorage(): Random {
        // Below SDK 34 the first implementation is used; an unknown SDK level picks the second
        val active = SdkIntHolder.sdkInt?.let { it < 34 } == true
        return if (active) java.util.Random().asKotlinRandom() else ThreadLocalRandom.current().asKotlinRandom()
    }

    /**
     * Initialized once, on first access, and reused for the rest of the process.
     */
    private object SdkIntHolder {
        // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
        val sdkInt: Int? = run {
            try {
                // The escaped dollar gives the binary name of the nested VERSION class.
                val buildClz = Class.forName("android.os.Build\$VERSION")
                val fld = buildClz.getField("SDK_INT")
                (fld.get(null) as? Int)
            } catch (e: Throwable) {
                null
            }
        }?.takeIf { it > 0 }
    }
}
