// Stands in for androidx.navigation's NavController, NavDestination, NavOptions and Navigator: the
// controller keeps a back stack of destination ids; navigate pushes the destination. There is no
// graph, so the first navigate sets the start.
package androidx.navigation

import android.content.Context
import android.os.Bundle

open class NavDestination(val id: Int)

class NavOptions

abstract class Navigator {
    interface Extras
}

open class NavController(val context: Context) {
    private val backStack = ArrayList<NavDestination>()

    val currentDestination: NavDestination?
        get() = backStack.lastOrNull()

    open fun navigate(resId: Int, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
        backStack.add(NavDestination(resId))
    }
}
