/*
 * Publishes three launcher shortcuts on API 25 and later, for the menu, sales and order history,
 * and can take them away again. Each shortcut opens LocationActivity with the menu item's name and
 * a shortcut flag as extras. Shortcut ids are built as "id" plus the enum name in both
 * createShortcut and shortcutIds, so the two must stay in step or removal misses a shortcut. On
 * older devices both public calls do nothing.
 */
package com.norneno.presentation.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.content.ContextCompat
import app.core.data.storage.AppState
import app.core.utils.ContextUtils
import app.core.utils.MenuTitleUtils
import app.core.utils.ResourceUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.locations.activity.LocationActivity

object AppShortcuts {

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun publishShortcuts(context: Context) {
        val shortcuts = ArrayList<ShortcutInfo>()

        // The menu label follows the menu type held in AppState at publish time, so calling
        // addShortcuts again refreshes it.
        shortcuts.add(createShortcut(context, MenuTitleUtils.getTitleRes(AppState.getMenuType()), R.drawable.side_menu, MenuTypeItem.MENU))
        shortcuts.add(createShortcut(context, R.string.title_sales, R.drawable.side_sale, MenuTypeItem.SALE))
        shortcuts.add(createShortcut(context, R.string.title_order_history, R.drawable.side_history, MenuTypeItem.ORDER_HISTORY))

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Assigning the list replaces the whole dynamic set, so repeated publishing never
        // duplicates entries.
        shortcutManager.dynamicShortcuts = shortcuts
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun clearShortcuts(context: Context) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        shortcutManager.removeAllDynamicShortcuts()
        // Pinned copies outlive removeAllDynamicShortcuts, so they are also disabled by id to stop
        // them launching.
        shortcutManager.disableShortcuts(shortcutIds())
    }

    fun addShortcuts(context: Context) {
        // The shortcut API exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            publishShortcuts(context)
        }
    }

    fun removeShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            clearShortcuts(context)
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcut(context: Context, title: Int, icon: Int, menuTypeItem: MenuTypeItem): ShortcutInfo {
        // For example, SALE gets the id "idSALE", the same string shortcutIds produces.
        return ShortcutInfo.Builder(context, "id" + menuTypeItem.name)
                .setShortLabel(ResourceUtils.getString(title))
                .setIntent(createIntent(context, menuTypeItem))
                .setIcon(createIcon(context, icon))
                .build()
    }

    private fun createIntent(context: Context, menuTypeItem: MenuTypeItem): Intent {
        val intent = Intent(context, LocationActivity::class.java)
        intent.action = Intent.ACTION_MAIN

        // The item travels as its enum name string rather than as the enum itself.
        intent.putExtra("EXTRA_TYPE_ITEM", menuTypeItem.name)
        intent.putExtra("EXTRA_IS_SHORT_CUT", true)

        return intent
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createIcon(context: Context, icon: Int): Icon {
        // A null from ContextUtils falls back to the launcher icon; the !! throws if that resource
        // is missing too.
        val drawableIcon = ContextUtils.getDrawable(context, icon) ?: ContextCompat.getDrawable(context, R.mipmap.ic_icon)!!
        val bitmap = ImageUtils.drawableToBitmap(drawableIcon)
        return Icon.createWithBitmap(bitmap)
    }

    private fun shortcutIds(): List<String> {
        // Holds the same three items that publishShortcuts creates, in the same id form.
        val ids = ArrayList<String>()

        ids.add("id" + MenuTypeItem.MENU.name)
        ids.add("id" + MenuTypeItem.SALE.name)
        ids.add("id" + MenuTypeItem.ORDER_HISTORY.name)

        return ids
    }
}
