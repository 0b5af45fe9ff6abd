/*
 * Base fragment that keeps the attached Context and forwards dialog and UI-thread calls to the
 * host. The host must be a BaseActivity, or the casts throw ClassCastException. None of these
 * calls may run before onAttach sets fragmentContext.
 */
package com.cyriro.graffiti.view.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.cyriro.graffiti.view.activity.BaseActivity

abstract class BaseFragment : Fragment() {

    lateinit var fragmentContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentContext = context
    }

    fun showLoadingDialog() {
        (fragmentContext as BaseActivity).showLoadingDialog()
    }

    fun dismissLoadingDialog() {
        (fragmentContext as BaseActivity).dismissLoadingDialog()
    }

    fun runOnUiThread(body: () -> Unit) {
        (fragmentContext as BaseActivity).runOnUiThread {
            body()
        }
    }

    open fun onBackPressed(): Boolean {
        return false
    }
}
