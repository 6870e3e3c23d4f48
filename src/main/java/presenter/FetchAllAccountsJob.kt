package presenter

internal suspend fun MessageFragmentPresenter.fetchAllAccounts(
) {
    // Delegates to observeAccounts and must be called from a coroutine.
    observeAccounts();
}
