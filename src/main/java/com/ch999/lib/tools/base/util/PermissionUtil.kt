/*
 * Requests permissions through a one-off launcher registered under a fresh key and unregistered
 * once its answer arrives.
 */
package com.ch999.lib.tools.base.util

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import java.util.concurrent.atomic.AtomicInteger

object PermissionUtil {
    private val nextKey = AtomicInteger()

    /**
     * Asks through the activity's result registry and calls [onResult] once answered. Returns
     * false, taking nothing, when the activity is already destroyed.
     */
    fun tryRequestPermissions(
        activity: ComponentActivity,
        permissions: Array<out String>,
        onResult: (Map<String, Boolean>) -> Unit
    ): Boolean {
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) return false
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // This registry form takes no lifecycle owner, so it may be called after the activity has
        // started. The launcher stays registered until it is unregistered, and each call gets its
        // own key from nextKey.
        launcher = activity.activityResultRegistry.register(
            "permission#${nextKey.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            onResult(result)
        }
        launcher.launch(arrayOf(*permissions))
        return true
    }
}
