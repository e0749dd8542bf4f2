// Stands in for Firebase Auth (com.google.firebase.auth): anonymous sign-in completes at once with a local user.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val user = FirebaseUser(UUID.randomUUID().toString())

    fun signInAnonymously(): Task<AuthResult> = Tasks.forResult(AuthResult(user))

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance() = instance
    }
}

class AuthResult(val user: FirebaseUser)

class FirebaseUser(val uid: String)
