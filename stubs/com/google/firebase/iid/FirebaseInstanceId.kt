// Stand-in for Firebase's FirebaseInstanceId (not served here): the token is an id made on this
// install and kept in the app's preferences, as no messaging server is reached.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {

    /**
     * Never null here, unlike Firebase, whose token is null until one has been generated.
     */
    val token: String?
        get() {
            val prefs = app.applicationContext.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE)
            return prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("token", it).apply()
            }
        }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(FirebaseApp.getInstance())
    }
}
