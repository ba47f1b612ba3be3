/*
 * A base for screens that injects the basket and client-info service when attached. It then sets
 * the activity title and builds the view through the subclass's createView.
 */
package app.client.ui.base.fragment

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.client.data.remote.ClientInfoService
import app.client.ui.base.Router
import app.client.ui.base.dialog.positiveButton
import app.client.util.showMessageDialog
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.domain.Basket
import com.norneno.domain.di.component.ActivityInjector
import common.app.ui.base.activity.BaseActivity
import javax.inject.Inject

abstract class BaseFragment : Fragment() {
    @Inject
    lateinit var basket: Basket
    @Inject
    lateinit var clientInfoService: ClientInfoService

    /**
     * Null when the host activity does not implement Router, so callers must allow for no
     * navigation.
     */
    val router: Router?
        get() = activity as? Router

    /**
     * An unchecked cast: a host that is not a BaseActivity throws ClassCastException here, first
     * in onAttach.
     */
    val baseActivity: BaseActivity
        get() = activity as BaseActivity

    abstract fun injectDependencies(injector: ActivityInjector)

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    abstract fun getTitleRes(context: Context?): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens on attach, so the lateinit fields are set before onCreateView; reading
        // them earlier throws.
        injectDependencies(baseActivity.activityInjector)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity.setTitle(getTitleRes(context))
        return createView(inflater, container, savedInstanceState)
    }

    fun showMissingDataError() {
        context.showMessageDialog(R.string.error_missing_data) { builder -> builder.positiveButton { } }
    }
}
