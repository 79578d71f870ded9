/*
 * Adds and maintains section label lines in lyric text, where blocks are separated by blank lines
 * ("\n\n"). splitBlocks cuts the text into blocks, and stripLeadingLabel takes a block's first
 * line apart from its body when that line matches a label. The blocks are then joined again with
 * "\n\n". applyOnEdit runs on each edit and acts only when the text grew and gained a block; it
 * then labels the last block or rebuilds every label through rebuildSmart. rebuildSmart marks
 * blocks whose bodies repeat as chorus and numbers the remaining blocks as couplets.
 */
package com.caldador.util

import com.caldador.domain.model.VerseLabelMode
import com.caldador.domain.model.VerseSectionLabel

object VerseLabeler {

    // The label lines are exactly VerseSectionLabel.line() forms: "Куплет <n>" and the other displays.
    private val LABEL_ONLY = Regex(
        VerseSectionLabel.entries.joinToString("|") {
            // Only the couplet alternative requires a space and digits after its display text;
            // matches() needs the whole line to be one label.
            Regex.escape(it.display) + if (it == VerseSectionLabel.COUPLET) " \\d+" else ""
        },
        RegexOption.IGNORE_CASE
    )

    /**
     * The line is trimmed first, so an indented label line still counts.
     */
    fun isLabelLine(line: String): Boolean = LABEL_ONLY.matches(line.trim())

    fun insertLabel(text: String, cursor: Int, label: VerseSectionLabel, coupletNumber: Int = 1): Pair<String, Int> {
        val lineText = when (label) {
            VerseSectionLabel.COUPLET -> label.line(coupletNumber)
            else -> label.line()
        }
        // Example: for "hello" with cursor 5, the character before the cursor is 'o', so the
        // result is "hello\n\n<label>\n" and the cursor ends after the final newline. The cursor
        // must lie within 0..text.length or substring throws.
        val needsLeadingBreak = cursor != 0 && text.getOrNull(cursor - 1) != '\n'
        val prefix = when {
            needsLeadingBreak -> "\n"
            else -> ""
        }
        val insert = "$prefix\n$lineText\n"
        val newText = text.substring(0, cursor) + insert + text.substring(cursor)
        val newCursor = cursor + insert.length
        return newText to newCursor
    }

    fun applyOnEdit(newText: String, oldText: String, mode: VerseLabelMode): String {
        if (mode == VerseLabelMode.OFF) return newText
        // Deletions and same-length replacements never add a label.
        if (newText.length <= oldText.length) return newText

        // A break typed at the very end leaves an empty last block; ON_BREAK labels that block
        // once typing fills it.
        val brokeBlock = detectFreshParagraphBreak(newText, oldText) ||
            (mode == VerseLabelMode.ON_BREAK && splitBlocks(oldText).let { it.size > 1 && it.last().isBlank() })
        if (!brokeBlock) return newText

        return when (mode) {
            VerseLabelMode.OFF -> newText
            VerseLabelMode.ON_BREAK -> insertLabelOnLastBlock(newText)
            VerseLabelMode.SMART -> rebuildSmart(newText)
        }
    }

    fun rebuildSmart(text: String): String {
        val blocks = splitBlocks(text)
        if (blocks.size <= 1) return text

        // Chorus detection compares bodies without their labels, so a repeat still matches whether
        // or not it is labeled.
        val bodies = blocks.map { stripLeadingLabel(it).second }
        val chorus = detectChorusByRepetition(bodies)

        var coupletNum = 0
        return blocks.mapIndexed { index, raw ->
            val (existingLabel, body) = stripLeadingLabel(raw)
            // Blank blocks pass through unchanged and use no couplet number.
            if (body.isBlank()) return@mapIndexed raw
            if (existingLabel != null && isLabelLine(existingLabel)) {
                // A couplet already labeled counts, so the blocks after it continue its numbering.
                if (existingLabel.contains(VerseSectionLabel.COUPLET.display, ignoreCase = true)) coupletNum++
                return@mapIndexed raw
            }

            // Example: with unlabeled bodies A, B, A, blocks 0 and 2 become chorus and block 1
            // becomes couplet 1.
            val label = when {
                chorus.contains(index) -> VerseSectionLabel.CHORUS.line()
                else -> VerseSectionLabel.COUPLET.line(++coupletNum)
            }
            "$label\n$body"
        }.joinToString("\n\n")
    }

    /**
     * Only blocks whose label contains the couplet text are rewritten, numbered 1, 2, 3 in block
     * order. Other labels and unlabeled blocks stay as they are.
     */
    fun renumberCouplets(text: String): String {
        var n = 0
        return splitBlocks(text).joinToString("\n\n") { block ->
            val (label, body) = stripLeadingLabel(block)
            if (body.isBlank()) return@joinToString block
            when {
                label?.contains(VerseSectionLabel.COUPLET.display, ignoreCase = true) == true -> {
                    n++
                    "${VerseSectionLabel.COUPLET.line(n)}\n$body"
                }
                else -> block
            }
        }
    }

    fun countSections(text: String): Int =
        text.lineSequence().count { isLabelLine(it) }.coerceAtLeast(if (text.isNotBlank()) 1 else 0)

    private fun detectFreshParagraphBreak(newText: String, oldText: String): Boolean {
        if (!newText.contains("\n\n")) return false
        val newBlocks = splitBlocks(newText).size
        val oldBlocks = splitBlocks(oldText).size
        // A rise in the block count, not just the presence of "\n\n", marks a fresh break.
        return newBlocks > oldBlocks
    }

    private fun insertLabelOnLastBlock(text: String): String {
        val blocks = splitBlocks(text)
        if (blocks.isEmpty()) return text
        val last = blocks[blocks.lastIndex]
        val (existingLabel, body) = stripLeadingLabel(last)
        if (body.isBlank()) return text
        // A last block that already has a label is never relabeled.
        if (existingLabel != null) return text

        val coupletCount = blocks.dropLast(1).count { stripLeadingLabel(it).first?.contains(VerseSectionLabel.COUPLET.display, true) == true }
        val chorusSeen = blocks.dropLast(1).any { stripLeadingLabel(it).first?.equals(VerseSectionLabel.CHORUS.line(), true) == true }
        // After every even number of couplets, the first chorus is suggested
        val nextLabel = when {
            // Example: with two couplets and no chorus so far, the chorus is suggested; with three
            // couplets, couplet 4 is suggested. Once any chorus exists, the next couplet number
            // always follows.
            coupletCount >= 1 && !chorusSeen && coupletCount % 2 == 0 -> VerseSectionLabel.CHORUS.line()
            else -> VerseSectionLabel.COUPLET.line(coupletCount + 1)
        }
        val newLast = "$nextLabel\n$body"
        val newBlocks = blocks.dropLast(1) + newLast
        return newBlocks.joinToString("\n\n")
    }

    fun splitBlocks(text: String): List<String> =
        text.split("\n\n").map { it.trimEnd() }

    fun joinBlocks(blocks: List<String>): String = blocks.joinToString("\n\n")

    fun stripBlock(block: String): Pair<String?, String> = stripLeadingLabel(block)

    private fun stripLeadingLabel(block: String): Pair<String?, String> {
        val lines = block.lines()
        if (lines.isEmpty()) return null to ""
        val first = lines.first().trim()
        return if (isLabelLine(first)) {
            first to lines.drop(1).joinToString("\n")
        } else {
            // An unlabeled block comes back whole and untrimmed.
            null to block
        }
    }

    // Blocks whose normalized bodies repeat (exactly or nearly) are treated as chorus
    private fun detectChorusByRepetition(bodies: List<String>): Set<Int> {
        val normalized = bodies.map { normalizeBlock(it) }
        val indices = mutableSetOf<Int>()
        for (i in normalized.indices) {
            // Bodies shorter than 8 characters never start a pair, though a longer body can still
            // pair with them.
            if (normalized[i].length < 8) continue
            for (j in i + 1 until normalized.size) {
                // Every later body is compared, so all members of a repeated group land in the
                // set.
                if (normalized[i] == normalized[j] || similarity(normalized[i], normalized[j]) >= 0.82f) {
                    indices += i
                    indices += j
                }
            }
        }
        return indices
    }

    private fun normalizeBlock(text: String): String =
        text.lines().map { it.trim().lowercase().replace(Regex("[^\\p{L}\\p{N}\\s]"), "") }
            .filter { it.isNotEmpty() }
            .joinToString("|")

    private fun similarity(a: String, b: String): Float {
        if (a.isEmpty() || b.isEmpty()) return 0f
        if (a == b) return 1f
        // The score is word-set overlap divided by word-set union. Example: {a,b,c,d,e} against
        // {a,b,c,d,f} gives 4/6 ≈ 0.67, below the 0.82 threshold.
        val setA = a.split(' ', '|').toSet()
        val setB = b.split(' ', '|').toSet()
        val inter = setA.intersect(setB).size
        val union = setA.union(setB).size
        return if (union == 0) 0f else inter.toFloat() / union.toFloat()
    }
}
