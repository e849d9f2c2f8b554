/*
 * Saves editor changes asynchronously with apply, or synchronously with commit.
 */
package app.secureprefs

import android.content.SharedPreferences

fun SharedPreferences.Editor.applyOrCommit(async: Boolean) {
    if (async) apply() else commit()
}
