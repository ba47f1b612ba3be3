/*
 * Router targets: BASKET shows the basket, while MENU only removes the current screen.
 */
package com.norneno.data.dto.leftmenu

enum class MenuTypeItem {
    MENU, BASKET
}
