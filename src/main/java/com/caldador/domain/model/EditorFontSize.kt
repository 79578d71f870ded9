/*
 * Preset editor text sizes, each carrying its value in sp, from 14 to 24.
 */
package com.caldador.domain.model

enum class EditorFontSize(val sizeSp: Int) {
    SMALL(14),
    MEDIUM(16),
    LARGE(20),
    EXTRA_LARGE(24),
}
