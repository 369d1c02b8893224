// Stand-in for the Anko library (org.jetbrains.anko, commons): only the members this app calls.
// This is not Anko itself; it is a small replacement written for this build.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity [T]; each pair becomes an intent extra (see AnkoInternals.createIntent). */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Converts [value] dp to whole pixels for this context's screen density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
