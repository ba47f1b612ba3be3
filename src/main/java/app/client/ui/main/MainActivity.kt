package app.client.ui.main

import android.os.Bundle
import app.basket.view.BasketFragment
import app.client.ui.base.Router
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.di.component.ActivityInjector
import common.app.ui.base.activity.BaseActivity

/**
 * The launcher. It shows the basket; the catalog that MENU names is not part of this program, so
 * going to MENU only takes the basket screen off.
 */
class MainActivity : BaseActivity(), Router {

    @Suppress("UNUSED_PARAMETER")
    override fun inject(activityInjector: ActivityInjector) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first start; after recreation the fragment manager restores the shown fragment
        // itself.
        if (savedInstanceState == null) {
            navigateTo(MenuTypeItem.BASKET)
        }
    }

    override fun navigateTo(item: MenuTypeItem) {
        val current = fragmentManager.findFragmentById(android.R.id.content)
        val transaction = fragmentManager.beginTransaction()
        when (item) {
            MenuTypeItem.BASKET -> transaction.replace(android.R.id.content, BasketFragment.instance)
            // Removing the current fragment leaves the content empty; with no fragment shown the
            // transaction commits with nothing in it.
            MenuTypeItem.MENU -> if (current != null) transaction.remove(current)
        }
        transaction.commit()
    }
}
