package app.tasks

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import androidx.fragment.app.Fragment
import app.adapters.RecordAdapter
import app.components.InstanceFactory
import app.components.InstanceLookup
import app.conversion.ObjectConverter
import app.mapping.ValueMapper
import app.records.SourceRecord
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import container.atoms.AtomValue
import io.sentry.L2_2
import io.sentry.Q_2
import io.sentry.protocol.r
import io.sentry.q1_2
import java.util.concurrent.ExecutorService

/**
 * One object serves several callback interfaces. kind only changes the result of apply; every
 * other override ignores it.
 */
class ResultMapper(val kind: Int) :
    SuccessContinuation<Any?, Any?>,
    ValueMapper,
    Continuation<Any?, Any?>,
    InstanceFactory,
    q1_2,
    io.sentry.util.g_2.a_2,
    ObjectConverter {

    override fun apply(p0: Any?): Any? {
        return when (kind) {
            // Kind 6 returns the value unchanged after checking it is an AtomValue. Every other
            // kind adapts it as a SourceRecord.
            6 -> {
                p0 as AtomValue?
            }

            else -> {
                RecordAdapter.adapt(p0 as SourceRecord?)
            }
        }
    }

    /**
     * The task is not inspected, and the result is always 403.
     */
    override fun then(p0: Task<Any?>): Any? {
        return 403
    }

    /**
     * The result is always an already-completed task holding null. A non-null argument of another
     * type throws ClassCastException.
     */
    override fun then(p0: Any?): Task<Any?> {
        val promise = p0 as com.google.firebase.remoteconfig.internal.d?
        return Tasks.forResult(null)
    }

    override fun b(): Any? {
        return L2_2.a()
    }

    override fun d(hub: Q_2) {
        hub.g(r.j)
    }

    override fun provide(p0: InstanceLookup): Any? {
        return FirebaseMessagingRegistrar.a(p0)
    }

    companion object {
        @JvmStatic
        fun mapStatusCode(code: Int): Int =
            when (code) {
                1 -> 0
                2 -> 1
                3 -> 2
                4 -> 3
                5 -> 7
                6 -> 8
                7 -> 9
                8 -> 10
                9 -> 11
                10 -> 12
                11 -> 13
                else -> throw NullPointerException()
            }

        @JvmStatic
        fun metricSuffix(code: Int): String =
            when (code) {
                1 -> "_fstec"
                2 -> "_fsntc"
                3 -> "_tsns"
                4 -> "_fr_tot"
                5 -> "_fr_slo"
                6 -> "_fr_fzn"
                else -> throw NullPointerException()
            }

        @JvmStatic
        fun concatWithFragment(
            father: String,
            identifier: Fragment?,
            son: String?,
        ): String {
            // String.plus renders null as "null" and calls toString on the fragment, so ("a",
            // null, "b") gives "anullb".
            return father.plus(identifier).plus(son)
        }

        @JvmStatic
        fun concatFour(
            father: String,
            identifier: String?,
            brother: String?,
            son: String?,
        ): String {
            return father.plus(identifier).plus(brother).plus(son)
        }

        @JvmStatic
        fun appendTwo(
            stringBuilder: StringBuilder,
            brother: String?,
            son: String?,
        ): String {
            // This appends into the caller's builder, which keeps the added text after the call
            // returns.
            return stringBuilder.append(brother).append(son).toString()
        }

        @JvmStatic
        fun releaseQuietly(obj: Any?) {
            // AutoCloseable is tested first, so a type that also matches a later branch is closed
            // rather than released. Any unlisted type throws IllegalArgumentException.
            when (obj) {
                is AutoCloseable -> {
                    obj.close()
                }

                is ExecutorService -> {
                    throw NullPointerException()
                }

                is TypedArray -> {
                    obj.recycle()
                }

                is MediaMetadataRetriever -> {
                    obj.release()
                }

                is MediaDrm -> {
                    obj.release()
                }

                is DrmManagerClient -> {
                    obj.release()
                }

                is ContentProviderClient -> {
                    obj.release()
                }

                else -> {
                    throw IllegalArgumentException()
                }
            }
        }
    }
}
