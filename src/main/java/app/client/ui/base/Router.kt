/*
 * Navigation by menu item; BaseFragment looks for it on its activity.
 */
package app.client.ui.base

import com.norneno.data.dto.leftmenu.MenuTypeItem

interface Router {
    fun navigateTo(item: MenuTypeItem)
}
