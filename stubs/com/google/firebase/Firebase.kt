// Stand-in for Firebase (com.google.firebase), which cannot start here without the owner's Firebase
// project configuration. Only the entry point that MainActivity uses; it sends nothing.
package com.google.firebase

object Firebase
