package presenter

internal suspend fun MessageFragmentPresenterImpl.fetchAllAccounts(
) {
    // Delegates to getAllAssetAccountLivedata and must be called from a coroutine.
    getAllAssetAccountLivedata();
}
