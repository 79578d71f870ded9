/*
 * Turns song text into indexed blocks and rebuilds it from them. parse labels each block from
 * VerseLabeler, reorder moves one block and rejoins the text, and applyTemplate writes template
 * headers while keeping existing bodies by position. All three split the text with
 * VerseLabeler.splitBlocks, so the indices from parse are the ones reorder expects.
 */
package com.caldador.util

import com.caldador.domain.model.SongTemplate
import com.caldador.domain.model.VerseSectionLabel

object SongStructureHelper {
    fun parse(text: String): List<SongBlock> =
        VerseLabeler.splitBlocks(text).mapIndexed { index, section ->
            val stripped = VerseLabeler.stripBlock(section)
            // The body is trimmed so it can be reused under new headers, while raw keeps the
            // untouched section so applyTemplate can append extra blocks as they were.
            SongBlock(index = index, label = stripped.first, body = stripped.second.trim(), raw = section)
        }

    fun reorder(text: String, fromIndex: Int, toIndex: Int): String {
        val blocks = VerseLabeler.splitBlocks(text).toMutableList()
        // An out-of-range index or a move onto the same position returns the input text as it was,
        // without rejoining it.
        if (fromIndex !in blocks.indices || toIndex !in blocks.indices || fromIndex == toIndex) return text
        val moved = blocks.removeAt(fromIndex)
        // The block is inserted after it has been removed, so toIndex counts positions in the
        // shortened list: moving 0 to 2 in [A, B, C] yields [B, C, A].
        blocks.add(toIndex, moved)
        return VerseLabeler.joinBlocks(blocks)
    }

    fun applyTemplate(template: SongTemplate, existing: String = ""): String {
        val blocks = when (template) {
            SongTemplate.VERSE_CHORUS -> listOf(
                VerseSectionLabel.COUPLET to 1,
                VerseSectionLabel.CHORUS to null,
            )
            SongTemplate.VERSE_CHORUS_VERSE -> listOf(
                VerseSectionLabel.COUPLET to 1,
                VerseSectionLabel.CHORUS to null,
                VerseSectionLabel.COUPLET to 2,
            )
            // Four couplets numbered 1 to 4, with no chorus.
            SongTemplate.RAP_16x4 -> (1..4).map { VerseSectionLabel.COUPLET to it }
            SongTemplate.VERSE_CHORUS_BRIDGE -> listOf(
                VerseSectionLabel.COUPLET to 1,
                VerseSectionLabel.CHORUS to null,
                VerseSectionLabel.BRIDGE to null,
            )
            SongTemplate.VERSE_CHORUS_BRIDGE_CHORUS -> listOf(
                VerseSectionLabel.COUPLET to 1,
                VerseSectionLabel.CHORUS to null,
                VerseSectionLabel.BRIDGE to null,
                VerseSectionLabel.CHORUS to null,
            )
        }

        val existingBlocks = if (existing.isBlank()) emptyList() else parse(existing)
        return blocks.mapIndexed { index, (label, number) ->
            val header = when (label) {
                VerseSectionLabel.COUPLET -> label.line(number ?: 1)
                else -> label.line()
            }
            // Existing bodies map by position only; labels are ignored, and extra existing blocks
            // beyond the template length follow unchanged.
            val body = existingBlocks.getOrNull(index)?.body
            // Keep existing text by position; empty sections get placeholder lines
            val filler = when {
                body != null && body.isNotBlank() -> body
                // Blank or missing bodies get sixteen placeholder lines in this template and a
                // single placeholder in every other template.
                template == SongTemplate.RAP_16x4 -> List(16) { "…" }.joinToString("\n")
                else -> "…"
            }
            "$header\n$filler"
        }.plus(existingBlocks.drop(blocks.size).map { it.raw }).joinToString("\n\n")
    }

    /**
     * Falls back to a one-based title, so the block at index 0 shows as number 1.
     */
    fun blockTitle(block: SongBlock): String =
        block.label ?: "Блок ${block.index + 1}"
}
