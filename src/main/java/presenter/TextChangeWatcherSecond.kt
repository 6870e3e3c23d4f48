/*
 * Identical to TextChangeWatcher: each text change triggers the presenter's password validation,
 * and the before and after callbacks stay empty.
 */
package presenter

import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcherSecond(private val presenter: BrandingLoginPresenter) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        presenter.validatePassword()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
