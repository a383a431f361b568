/*
 * Describes one text segment, which becomes a clickable link only when both tag and annotation are
 * set.
 */
package com.briderio.utility

import androidx.compose.ui.text.AnnotatedString

data class LinkTextData(
    val text: String,
    val tag: String? = null,
    val annotation: String? = null,
    val onClick: ((linkAnnotation: AnnotatedString.Range<String>) -> Unit)? = null
)
