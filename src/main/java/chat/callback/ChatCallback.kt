/*
 * Callback interface extending BaseCallback, with a nested Listener that also extends it.
 */
package chat.callback

interface ChatCallback : BaseCallback {

    interface Listener : BaseCallback
}
