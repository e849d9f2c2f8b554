package app.terms.update.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the legal documents update screen: presenter and view from TermsUpdateModule, the
 * account repository, router and URL factory from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [TermsUpdateModule::class]
)
interface TermsUpdateComponent : TermsUpdateBinder
