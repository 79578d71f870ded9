/*
 * Draws page dots in the primary colour, 8 dp apart and centred vertically, so the larger dot of
 * the current page stays aligned with the rest.
 */
package com.caldador.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** A row of dots, one per page; the current page's dot is larger and fully opaque. */
@Composable
fun OnboardingPageIndicator(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With pageCount 3 and currentPage 1, the dots are 8, 10 and 8 dp at alpha 0.3, 1 and 0.3;
        // a currentPage outside the range leaves all dots small, and a pageCount of 0 or less
        // draws none.
        repeat(pageCount) { index ->
            val active = index == currentPage
            Box(
                Modifier
                    .size(if (active) 10.dp else 8.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = if (active) 1f else 0.3f)),
            )
        }
    }
}
