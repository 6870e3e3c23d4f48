/*
 * Creates ViewProfileViewModel with the application and the main dispatcher. Any other requested
 * class throws IllegalArgumentException.
 */
package viewmodelfactory

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.Dispatchers

import app.viewmodel.ViewProfileViewModel

class ProfileViewModelFactory(private val pApplication: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of ViewProfileViewModel, and the unchecked cast
        // returns the instance as T.
        if (modelClass.isAssignableFrom(ViewProfileViewModel::class.java)) {
            return ViewProfileViewModel(
                pApplication,
                Dispatchers.Main
            ) as T
        }
        throw IllegalArgumentException("ViewProfile view model is not found")
    }
}
