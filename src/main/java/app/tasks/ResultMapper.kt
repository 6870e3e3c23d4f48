/*
 * Status codes and metric codes are translated by fixed tables that throw NullPointerException for
 * any unlisted input, so callers must pass only the listed values. The join helpers concatenate
 * nullable parts directly, and releaseQuietly picks the release call by the runtime type of its
 * argument.
 */
package app.tasks

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import androidx.fragment.app.Fragment
import java.util.concurrent.ExecutorService

/**
 * Static helpers for status codes, metric names, string joins and releasing platform resources.
 */
class ResultMapper(val kind: Int) {

    companion object {
        /**
         * 1 to 4 become 0 to 3, then the output jumps: 5 to 11 become 7 to 13, so 4, 5 and 6 are
         * never produced; for example 6 gives 8.
         */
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

        /**
         * String.plus uses the fragment's toString, and a null fragment or son is joined as
         * "null".
         */
        @JvmStatic
        fun concatWithFragment(
            father: String,
            identifier: Fragment?,
            son: String?,
        ): String {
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
            return stringBuilder.append(brother).append(son).toString()
        }

        /**
         * AutoCloseable is tested first, so an object of a later type that also implements
         * AutoCloseable is closed, not released. An ExecutorService that is not AutoCloseable
         * throws NullPointerException, and null or any other type throws IllegalArgumentException.
         */
        @JvmStatic
        fun releaseQuietly(obj: Any?) {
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
