/*
 * Wraps content in MaterialTheme with its default colors, typography and shapes.
 */
package com.briderio.apputility.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AppUtilityTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
