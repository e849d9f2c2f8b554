package io.dortatia.connect.mainScreen.features.timePicker.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import timepicker.di.TimePickerLayoutInjector
import timepicker.di.TimePickerModule

/**
 * Graph of the time picker: presenter, view and calendar mappers from TimePickerModule, the
 * shared main screen objects (router, time interactor, ...) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [TimePickerModule::class]
)
interface TimePickerComponent : TimePickerLayoutInjector
