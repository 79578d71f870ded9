/*
 * Supplies a fixed palette of ARGB colors for ink and text.
 */
package com.caldador.drawing

/** Палитра цветов маркера/текста (ARGB). */
object InkPalette {

    /**
     * All 32 entries have alpha byte FF, so every palette color is fully opaque.
     */
    val colors: List<Long> = listOf(
        0xFF000000L, 0xFF1F2937L, 0xFF4B5563L, 0xFF9CA3AFL, 0xFFFFFFFFL,
        0xFFDC2626L, 0xFFEA580CL, 0xFFEAB308L, 0xFF84CC16L, 0xFF16A34AL,
        0xFF059669L, 0xFF0D9488L, 0xFF0891B2L, 0xFF2563EBL, 0xFF4F46E5L,
        0xFF7C3AEDL, 0xFF9333EAL, 0xFFC026D3L, 0xFFDB2777L, 0xFFE11D48L,
        0xFF78350FL, 0xFF92400EL, 0xFF65A30DL, 0xFF0E7490L, 0xFF1D4ED8L,
        0xFF5B21B6L, 0xFF9D174DL, 0xFF374151L, 0xFF6B7280L, 0xFFD1D5DBL,
        0xFFFBBF24L, 0xFFF472B6L,
    )
}
