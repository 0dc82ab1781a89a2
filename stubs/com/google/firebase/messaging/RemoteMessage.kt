// Stand-in for Firebase's RemoteMessage (not served here): a push message's data as handed in by its
// caller.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>) {
    override fun toString() = "RemoteMessage(data=$data)"
}
