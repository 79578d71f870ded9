/*
 * Loads an editor font from the fonts asset folder as a Compose FontFamily, caching it per asset
 * file name in a file-level map so each file is read once.
 */
package com.caldador.ui.theme

import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import com.caldador.domain.model.EditorFontFamily

// Loaded font families keyed by asset file name, shared across compositions.
private val cache = mutableMapOf<String, FontFamily>()

@Composable
fun rememberEditorFontFamily(family: EditorFontFamily): FontFamily {
    val context = LocalContext.current
    return remember(family) {
        // A failed load also caches SansSerif, so a bad asset file is not retried later.
        cache.getOrPut(family.assetFile) {
            runCatching {
                val typeface = Typeface.createFromAsset(context.assets, "fonts/${family.assetFile}")
                if (typeface != null) FontFamily(typeface) else FontFamily.SansSerif
            }.getOrElse { FontFamily.SansSerif }
        }
    }
}
