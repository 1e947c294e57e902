/*
 * Requests a set of runtime permissions for a ComponentActivity and reports the outcome through
 * optional granted or denied callbacks. requestPermission checks whether a request is needed, then
 * whether the permissions are already held, and otherwise goes through a rationale step before
 * asking; by default both rationale branches end in requestWithRationale. Every result path
 * rechecks hasPermission rather than reading the returned grants, and permissionMode decides
 * whether all or any of the permissions must be held.
 */
package com.ch999.lib.tools.base.helper.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.ch999.lib.tools.base.util.PermissionUtil

/**
 * description 主要负责权限申请
 */
open class PermissionHelper(
    private val activity: ComponentActivity,
    private val permissions: Array<out String>,
    protected val permissionMode: Int = PERMISSION_MODE_ALL,
    protected val onPermissionDenied: Runnable? = null,
    protected val onPermissionGranted: Runnable? = null
):PermissionHandler {
    companion object{
        /**
         * Any mode other than PERMISSION_MODE_ANY is treated as requiring all permissions.
         */
        const val PERMISSION_MODE_ALL = 0
        const val PERMISSION_MODE_ANY = 1
        const val PERMISSION_REQUEST_CODE_DEFAULT = 1
    }

    override fun requestPermission(){
        if(!isPermissionRequired()) {
            onGranted()
            return
        }
        if(hasPermission()){
            onGranted()
        } else {
            if(shouldShowRationale()){
                showRationale()
            } else{
                requestWithRationale()
            }
        }
    }

    override fun hasPermission(): Boolean {
        return when(permissionMode){
            PERMISSION_MODE_ANY -> permissions.any(){
                it.isPermissionGranted(getContext())
            }
            else -> permissions.all {
                it.isPermissionGranted(getContext())
            }
        }
    }

    override fun shouldShowRationale(): Boolean {
        if(!isPermissionRequired()) return false
        return when(permissionMode){
            // Inverse of hasPermission's grouping: in ANY mode a rationale is shown only if every
            // permission asks for one, otherwise one asking is enough.
            PERMISSION_MODE_ANY -> permissions.all{
                getActivity().shouldShowRationale(it)
            }
            else -> permissions.any{
                getActivity().shouldShowRationale(it)
            }
        }
    }

    /**
     * Hook for subclasses to explain before asking; the default asks straight away.
     */
    protected open fun showRationale(){
        requestWithRationale()
    }

    protected open fun requestWithRationale(){
        // Falls back to the direct request only when the utility did not take over the request
        if(PermissionUtil.tryRequestPermissions(activity, permissions) {
                // The map passed is empty because onPermissionResult ignores it and rereads
                // hasPermission.
                onPermissionResult(emptyMap())
            }) return
        requestPermissionsNow()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun requestPermissionsNow(){
        if(isPermissionRequired()){
            activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE_DEFAULT)
        }
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored, and grantResults is never read.
        if(requestCode == PERMISSION_REQUEST_CODE_DEFAULT){
            if(hasPermission())
                onGranted()
            else
                onDenied()
        }
    }

    open fun onPermissionResult(permissions: Map<String, Boolean>) {
        if(hasPermission())
            onGranted()
        else
            onDenied()
    }

    /**
     * run yields Unit, so the elvis only supplies Unit when no callback was given.
     */
    protected open fun onGranted(): Unit = onPermissionGranted?.run() ?: Unit

    protected open fun onDenied(): Unit = onPermissionDenied?.run() ?: Unit

    protected fun getActivity() = activity

    protected fun getPermissions() = permissions

    protected fun getContext(): Context = activity

    @RequiresApi(Build.VERSION_CODES.M)
    private fun Activity.shouldShowRationale(permission: String) = shouldShowRequestPermissionRationale(permission)

    private fun String.isPermissionGranted(context: Context) =
        ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED
}
