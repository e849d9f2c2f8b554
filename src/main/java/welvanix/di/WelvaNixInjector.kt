/*
 * Declares injection of dependencies into a given WelvaNixLayout instance.
 */
package welvanix.di

import io.dortatia.connect.mainScreen.features.welvaNix.view.WelvaNixLayout

interface WelvaNixInjector {
    fun inject(view: WelvaNixLayout)
}
