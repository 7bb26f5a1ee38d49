/*
 * Declares two hooks for implementers to receive sign-up and sign-in success notifications.
 */
package com.pelnotix.basic

interface ISignCallback {
    fun onSignUpSuccess()
    fun onSignInSuccess()
}
