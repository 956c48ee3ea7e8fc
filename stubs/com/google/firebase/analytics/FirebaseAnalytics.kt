// Stand-in for Firebase Analytics (com.google.firebase.analytics): the class and the
// `Firebase.analytics` extension that MainActivity takes. It records and sends nothing.
package com.google.firebase.analytics

import com.google.firebase.Firebase

class FirebaseAnalytics

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics()
