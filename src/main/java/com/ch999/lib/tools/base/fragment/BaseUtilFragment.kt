/*
 * Forwards loading, message and error calls to the hosting BaseUtilActivity; with any other host
 * activity, or none, each call does nothing and yields null.
 */
package com.ch999.lib.tools.base.fragment

import androidx.fragment.app.Fragment
import com.ch999.lib.tools.base.BaseUtilActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class BaseUtilFragment:Fragment() {

    fun loadWithLoading(keepLoading: Boolean = false, load: suspend (CoroutineScope.() -> Unit)): Job? =
        getUtilActivity()?.loadWithLoading(keepLoading, load)

    fun <T> Result<T>.handleResult() = onFailure {
        showError(it)
    }

    fun showMessage(msg:String?){
        getUtilActivity()?.showMessage(msg)
    }

    fun showError(e:Throwable){
        showMessage(e.localizedMessage)
    }

    fun showLoading(msg:String?) = getUtilActivity()?.showLoading(msg)

    protected fun getUtilActivity(): BaseUtilActivity?{
        // Null while the fragment is detached or hosted by another activity type.
        return activity as? BaseUtilActivity
    }
}
