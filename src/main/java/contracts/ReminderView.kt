package contracts

/**
 * The reminder presenter's side of the contract: it hands out the view it reports to.
 */
interface ReminderView {
    fun getView(): BaseView
}
