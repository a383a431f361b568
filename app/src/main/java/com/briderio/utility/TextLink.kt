package com.briderio.utility

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

@Composable
fun TextLink(linkTextData: List<LinkTextData>, modifier: Modifier = Modifier) {
    val annotatedText = createAnnotatedString(linkTextData)
    ClickableText(
        text = annotatedText,
        modifier = modifier,
        style = MaterialTheme.typography.body1
    ) { offset ->
        // We check if there is an *annotation* attached to the text
        // at the clicked position
        for (data in linkTextData) {
            // only entries with both a tag and an annotation are clickable
            if (data.tag != null && data.annotation != null) {
                // Every entry sharing this tag gets the first annotation with that tag at the
                // offset, so entries that reuse a tag all fire together.
                annotatedText.getStringAnnotations(
                    tag = data.tag, start = offset,
                    end = offset
                )
                    .firstOrNull()?.let { annotation ->
                        // If yes, we then run the callback lambda we got with our
                        // [AnnotatedString.Range] as its argument
                        data.onClick?.invoke(annotation)
                    }
            }
        }
    }
}

/**
 * Must be composable because it reads MaterialTheme colors.
 */
@Composable
private fun createAnnotatedString(linkTextData: List<LinkTextData>): AnnotatedString {


    return buildAnnotatedString {

        // For each (potentially clickable) text
        for (data in linkTextData) {
            // Entries without both values are plain, unstyled and never clickable.
            if (data.tag == null || data.annotation == null) {
                append(data.text)
                continue
            }

            // Add the string annotation to the text.
            pushStringAnnotation(
                tag = data.tag,
                annotation = data.annotation
            )
            // add the styled text
            withStyle(
                style = SpanStyle(
                    // Use the theme's primary color
                    color = MaterialTheme.colors.primary,
                    // And underline it
                    textDecoration = TextDecoration.Underline
                )
            ) {
                // Append the text.
                append(data.text)
            }
            // Pop the annotation, as it is not a part of the text we will show
            pop()
        }
    }
}
