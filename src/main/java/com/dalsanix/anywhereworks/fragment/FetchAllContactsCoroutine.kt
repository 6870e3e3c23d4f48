package com.dalsanix.anywhereworks.fragment

import app.chat.CallDialogs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AllContactFragment.fetchAllContacts() {
    // The dialog appears before the IO work starts; hideProgress dismisses it afterwards.
    progressDialog = CallDialogs.showProgressDialog(appContext, "Fetching contacts...")

    // Load the contacts in the background
    withContext(Dispatchers.IO) { loadContacts() }

    // Back on the main thread to hide the progress and refresh the list
    withContext(Dispatchers.Main) { hideProgress() }
}
