/*
 * Plain user profile fields; PreferenceStore.saveUser writes all six to preferences.
 */
package app.model

data class UserJDO(var userID:String,var firstName:String, var lastName:String, var email:String, var phone:String, var photoUrl:String)
