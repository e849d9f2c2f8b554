/*
 * Supplies the ride options graph with three things: the view passed in at construction, the
 * presenter under its interface, and a list adapter.
 */
package io.dortatia.connect.mainScreen.features.options.di

import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.options.presenter.OptionsPresenter
import io.dortatia.connect.mainScreen.features.options.presenter.OptionsPresenterImpl
import io.dortatia.connect.mainScreen.features.options.view.OptionsAdapter
import io.dortatia.connect.mainScreen.features.options.view.OptionsView

/**
 * Built with one options view; provides that view, the presenter binding and the list adapter.
 */
@Module
internal class OptionsModule(private val optionsView: OptionsView) {

    @Provides
    fun provideOptionsView(): OptionsView = optionsView

    /**
     * Dagger builds OptionsPresenterImpl through its injected constructor and hands it out as
     * OptionsPresenter.
     */
    @Provides
    fun providePresenter(optionsPresenter: OptionsPresenterImpl): OptionsPresenter = optionsPresenter

    /**
     * Unscoped, so each injection point gets a new adapter.
     */
    @Provides
    fun provideOptionsAdapter(): OptionsAdapter = OptionsAdapter()
}
