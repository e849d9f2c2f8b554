/*
 * Holds one selectable option's title texts, an optional styled disclaimer, an icon resource id
 * and a mutable selected flag.
 */
package io.dortatia.connect.mainScreen.features.options.model

import android.text.Spanned

class OptionModel(val name: String,
                  val title: String,
                  val subtitle: String,
                  val disclaimer: Spanned?,
                  val iconResourceId: Int,
                  var isSelected: Boolean)
