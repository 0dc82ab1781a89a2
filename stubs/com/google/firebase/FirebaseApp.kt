// Stand-in for Firebase's FirebaseApp (not served here): keeps the application context that
// initializeApp was given; no Firebase service is reached.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            if (instance == null) {
                instance = FirebaseApp(context.applicationContext)
            }
            return instance
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = instance ?: throw IllegalStateException("FirebaseApp is not initialized")
    }
}
