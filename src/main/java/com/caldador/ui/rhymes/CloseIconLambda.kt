/*
 * Holds a private composable lambda that draws an 18 dp close icon tinted with the theme's
 * onSurface colour and labelled with the cancel string; as a private top-level value, it is
 * visible only inside this file.
 */
package com.caldador.ui.rhymes

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R

private val closeIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = stringResource(R.string.cancel),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
