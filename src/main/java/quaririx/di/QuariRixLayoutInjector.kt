package quaririx.di

import io.dortatia.connect.mainScreen.features.quariRix.view.QuariRixLayout

/**
 * Lets an QuariRixLayout receive its dependencies from whatever graph implements this.
 */
interface QuariRixLayoutInjector {

  fun inject(quariRixLayout: QuariRixLayout)
}
