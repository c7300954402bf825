// Stand-in for com.google.firebase.Firebase: the receiver of the Kotlin accessors such as
// Firebase.analytics.
package com.google.firebase

object Firebase
