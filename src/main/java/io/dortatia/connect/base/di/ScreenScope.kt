package io.dortatia.connect.base.di

import javax.inject.Scope

/**
 * Scope of a screen's component; Dagger requires one on components that depend on the
 * @Singleton AppComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ScreenScope
