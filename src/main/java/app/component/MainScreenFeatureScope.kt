package app.component

import javax.inject.Scope

/**
 * Scope of the feature components that depend on MainScreenComponent. Dagger does not let an
 * unscoped component depend on a scoped one, so each feature component carries this annotation.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class MainScreenFeatureScope
