package app.component

import javax.inject.Scope

/**
 * One instance per MainScreenComponent, i.e. per MainScreenActivity: the router, the trip planning
 * store and the location pieces that all main screen features share.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class MainScreenScope
