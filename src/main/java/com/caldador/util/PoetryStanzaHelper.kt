/*
 * Builds plain-text skeletons for poem forms: each is a bracketed marker line, a `// ` line
 * holding the template's scheme hint, then blank or hint lines where verse goes. applyTemplate
 * picks one skeleton per template and places it after any existing text, separated by one blank
 * line. insertStanza appends a further numbered marker instead. Every helper is stateless and only
 * builds strings, so calls may come in any order.
 */
package com.caldador.util

import com.caldador.domain.model.PoetryStanzaTemplate

/**
 * Строфа редактора: маркеры вида `[Станза 1]` в тексте.
 */
object PoetryStanzaHelper {

    /**
     * The skeleton is trimmed at its end, which drops its trailing blank lines; a TERCET with
     * existing "Line" gives "Line\n\n[Станза 1]\n// hint\n". So the result ends at the last
     * non-blank skeleton line plus one newline.
     */
    fun applyTemplate(template: PoetryStanzaTemplate, existing: String = ""): String {
        val body = existing.trimEnd()
        val skeleton = when (template) {
            PoetryStanzaTemplate.SONNET -> sonnetSkeleton(template.schemeHint)

            PoetryStanzaTemplate.TERCET -> stanzaBlock("Станза 1", template.schemeHint, lines = 3)

            PoetryStanzaTemplate.RHYMED_COUPLET -> coupletsSkeleton(pairs = 4, scheme = template.schemeHint)

            PoetryStanzaTemplate.BALLAD_STANZA -> balladSkeleton(template.schemeHint)

            PoetryStanzaTemplate.HAIKU -> syllableForm("Хайку", template.schemeHint, listOf(5, 7, 5))

            PoetryStanzaTemplate.TANKA -> syllableForm("Танка", template.schemeHint, listOf(5, 7, 5, 7, 7))

            PoetryStanzaTemplate.VILLANELLE -> villanelleSkeleton(template.schemeHint)
        }
        return buildString {
            // Whitespace-only text trims to empty, so it is dropped rather than kept above the
            // skeleton.
            if (body.isBlank()) {
                append(skeleton.trimEnd())
            } else {
                append(body)
                append("\n\n")
                append(skeleton.trimEnd())
            }
            append("\n")
        }
    }

    /**
     * Добавить новую строфу в конец текста.
     */
    fun insertStanza(existing: String, stanzaNumber: Int): String =
        buildString {
            // stanzaNumber is not checked. insertStanza("a\n", 2) gives "a\n\n[Станза 2]\n\n";
            // empty input still starts with two newlines, unlike applyTemplate.
            append(existing.trimEnd())
            append("\n\n[Станза $stanzaNumber]\n\n")
        }

    private fun sonnetSkeleton(scheme: String): String =
        buildString {
            appendLine("[Станза 1]")
            appendLine("// $scheme")
            appendLine()
            // Fourteen lines, one per sonnet line.
            repeat(14) { appendLine() }
        }

    private fun stanzaBlock(
        title: String,
        scheme: String,
        lines: Int,
    ): String =
        buildString {
            appendLine("[$title]")
            appendLine("// $scheme")
            appendLine()
            // A TERCET passes 3, giving three verse lines.
            repeat(lines) { appendLine() }
        }

    private fun coupletsSkeleton(pairs: Int, scheme: String): String =
        buildString {
            appendLine("[Станза 1]")
            appendLine("// $scheme")
            appendLine()
            // Each pair is two lines, so 4 pairs give 8.
            repeat(pairs * 2) { appendLine() }
        }

    private fun balladSkeleton(scheme: String): String =
        buildString {
            appendLine("[Станза 1]")
            appendLine("// $scheme")
            appendLine()
            repeat(8) { appendLine() }
        }

    private fun syllableForm(
        title: String,
        scheme: String,
        syllables: List<Int>,
    ): String =
        buildString {
            appendLine("[$title]")
            appendLine("// $scheme")
            appendLine()
            // Each count adds a hint line and a blank line, so a haiku's 5, 7, 5 gives three hint
            // lines.
            syllables.forEach { n ->
                appendLine("// $n сл.")
                appendLine()
            }
        }

    private fun villanelleSkeleton(scheme: String): String =
        buildString {
            appendLine("[Вилланella]")
            appendLine("// $scheme")
            appendLine()
            appendLine("// A¹ — рефрен")
            appendLine()
            appendLine()
            appendLine("// b")
            appendLine()
            appendLine("// A² — рефрен")
            appendLine()
            // Twelve more blank lines follow the refrain hints.
            repeat(12) { appendLine() }
        }
}
