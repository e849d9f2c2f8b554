/*
 * A TextWatcher that publishes each new text value as a String on an RxJava stream, unless
 * emission has been turned off with setEmitEnabled(false); the before and after callbacks do
 * nothing.
 */
package io.dortatia.connect.utils.ui

import android.text.Editable
import android.text.TextWatcher
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class TextChangeWatcher : TextWatcher {

	private val textChangedSubject: PublishSubject<String> = PublishSubject.create()
	private var emitEnabled: Boolean = true

	/**
	 * Subscribers receive only changes made after they subscribe.
	 */
	fun getTextChanges(): Observable<String> = textChangedSubject.hide()

	fun setEmitEnabled(enabled: Boolean) {
		emitEnabled = enabled
	}

	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		if (emitEnabled) {
			textChangedSubject.onNext(s.toString())
		}
	}

	override fun afterTextChanged(s: Editable) = Unit

	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

}
