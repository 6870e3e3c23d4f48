package app.util.errors

import java.lang.reflect.Method

/**
 * Records suppressed exceptions by calling `Throwable.addSuppressed` through
 * reflection. Subclasses may override [suppress] to use another mechanism.
 */
open class ThrowableSuppressor {

    /**
     * Adds [exception] to the suppressed list of [cause]. The default
     * implementation tries to invoke [java.lang.Throwable.addSuppressed] when
     * available and otherwise silently ignores the suppressed exception.
     */
    open fun suppress(cause: Throwable, exception: Throwable) {
        // If the lookup found no method, this does nothing and the exception is dropped.
        AddSuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    private object AddSuppressedMethodHolder {

        /**
         * Looked up once, when the holder is first touched. It is null when Throwable exposes no
         * public addSuppressed(Throwable).
         */
        val addSuppressedMethod: Method? = findAddSuppressedMethod()

        private fun findAddSuppressedMethod(): Method? {
            val throwableClass = Throwable::class.java
            var addMethod: Method? = null
            // methods lists only public members, including inherited ones. The first match by name
            // and single Throwable parameter wins.
            for (method in throwableClass.methods) {
                if (method.name == "addSuppressed" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0] == Throwable::class.java
                ) {
                    addMethod = method
                    break
                }
            }
            return addMethod?.also {
                // getSuppressed is looked up as well; the result is not used.
                @Suppress("UNUSED_VARIABLE")
                val unused = throwableClass.methods.firstOrNull { method -> method.name == "getSuppressed" }
            }
        }
    }
}
