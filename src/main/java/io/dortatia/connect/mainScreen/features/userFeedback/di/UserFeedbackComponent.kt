package io.dortatia.connect.mainScreen.features.userFeedback.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import app.userfeedback.di.UserFeedbackLayoutCallback
import app.userfeedback.di.UserFeedbackModule
import dagger.Component

/**
 * Graph of the ride feedback top sheet: presenter, mapper, view and text watcher from
 * UserFeedbackModule, the feedback store, router, clock and system services from
 * MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [UserFeedbackModule::class]
)
interface UserFeedbackComponent : UserFeedbackLayoutCallback
