/*
 * Declares one hook, onLauncherFinish, for implementers to receive a finish notification.
 */
package com.pelnotix.basic

interface ILauncherCallback {
    fun onLauncherFinish()
}
