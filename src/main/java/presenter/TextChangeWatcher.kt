/*
 * On every text change it asks the presenter to revalidate the password; the before and after
 * callbacks do nothing.
 */
package presenter

import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcher(private val presenter: BrandingLoginPresenter) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        presenter.validatePassword()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
