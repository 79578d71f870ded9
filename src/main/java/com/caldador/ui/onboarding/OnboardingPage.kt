/*
 * One onboarding page: an icon plus string resource ids for its title, body and preview.
 */
package com.caldador.ui.onboarding

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class OnboardingPage(
    val icon: ImageVector,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
    @StringRes val previewRes: Int,
)
