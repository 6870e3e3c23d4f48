package contracts

import com.dalsanix.anywhereworks.`object`.CompanyJDO

/**
 * The company details screen as CompanyDetailsPresenter sees it: it shows the company, an error
 * message, and closes.
 */
interface CompanyView {
    fun bindCompany(company: CompanyJDO)

    fun showErrorMessage(message: String)

    fun finishActivity()
}
