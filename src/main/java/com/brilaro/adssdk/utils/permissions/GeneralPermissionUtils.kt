/*
 * Wraps the multiple-permission request contract for either an activity or a fragment. The
 * launcher is registered at construction. requestPermissions stores the callbacks for one request
 * and launches it, and processPermResult later routes the system's answer to one of them. The
 * instance must be built while its host can still register for results.
 * unregisterPermissionCallback drops the launcher, callbacks and host, after which requests do
 * nothing.
 */
package com.brilaro.adssdk.utils.permissions

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class GeneralPermissionUtils(private val mActivity: AppCompatActivity?, private val fragment: Fragment?) {

    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var allowed: (() -> Unit)? = null
    private var showRequestRationale: (() -> Unit)? = null
    private var permanentlyDenied: (() -> Unit)? = null
    private var activity: FragmentActivity? = null
    private var requestedPermissions: Array<String>? = arrayOf()

    init {
        // The fragment's activity is read only once, here. If the fragment is not yet attached,
        // the host stays null: getDeniedPermissions then returns an empty array and
        // arePermissionGranted returns false.
        activity = (mActivity ?: fragment?.activity)
        registerPermissionCallback()
    }

    private fun registerPermissionCallback()  {
        val launcher = mActivity?.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::processPermResult)
        permissionLauncher = launcher ?: fragment?.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::processPermResult)
    }

    private fun processPermResult(result: Map<String, Boolean>) {
        // Every requested permission must be granted. For a camera and microphone request where
        // only camera is granted, the denied path runs.
        if (result.isNotEmpty() && !result.containsValue(false)) {
            allowed?.invoke()
        }
        else {
            requestedPermissions?.let { permissions ->
                if (shouldRequestPermissionRationale(permissions)) {
                    showRequestRationale?.invoke()
                } else {
                    permanentlyDenied?.invoke()
                }
            }

        }
    }

    fun getDeniedPermissions(permissions: Array<String>): Array<String>{
        return permissions.filter { activity?.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED }.toTypedArray()
    }

    fun arePermissionGranted(permissions: Array<String>):Boolean{
        // An empty array yields true, and a null host returns false from the whole method.
        return permissions.all {
            (activity ?: return false).let { host ->
                ContextCompat.checkSelfPermission(host, it)
            } != PackageManager.PERMISSION_DENIED
        }
    }

    private fun shouldRequestPermissionRationale(permissions: Array<String>):Boolean = permissions.any { activity?.shouldShowRequestPermissionRationale(it) ?: false }

    fun requestPermissions(permissions: Array<String>, allowed: () -> Unit, requestRationale: (() -> Unit)? = null, permanentlyDenied: (() -> Unit)? = null) {
        this.allowed = allowed
        this.showRequestRationale = requestRationale
        this.permanentlyDenied = permanentlyDenied
        requestedPermissions = permissions
        // Each call replaces the callbacks of any earlier request.
        permissionLauncher?.launch(permissions)
    }

    fun unregisterPermissionCallback() {
        permissionLauncher?.unregister()
        permissionLauncher = null
        allowed = null
        showRequestRationale = null
        permanentlyDenied = null
        activity = null
        requestedPermissions = null
    }
}
