package io.dortatia.connect.utils.ui

import android.text.Editable
import android.text.TextWatcher
import e.c.h0.b_2
import e.c.o

class TextChangeWatcher : TextWatcher {

	private val textChangedSubject: b_2<String> = b_2.F0()
	private var emitEnabled: Boolean = true

	fun getTextChanges(): o<String> = textChangedSubject.R()

	/**
	 * Changes made while disabled are dropped, not replayed later.
	 */
	fun setEmitEnabled(enabled: Boolean) {
		emitEnabled = enabled
	}

	/**
	 * Emits the whole current text, not just the changed range.
	 */
	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		if (emitEnabled) {
			textChangedSubject.h(s.toString())
		}
	}

	override fun afterTextChanged(s: Editable) = Unit

	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

}
