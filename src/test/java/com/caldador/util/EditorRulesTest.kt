/*
 * Checks the text rules behind the editor with no UI: rhyme lookup, verse labels, meter,
 * rhyme-scheme letters, lyric timing formats and the drum code. Rhyme and meter checks load the
 * shipped word lists through StressDictionary and RhymeDictionary from the Robolectric app. The
 * other checks call pure helpers with literal strings and compare exact results.
 */
package com.caldador.util

import com.caldador.app
import com.caldador.data.rhyme.RhymeDictionary
import com.caldador.data.rhyme.RhymeMatcher
import com.caldador.data.rhyme.StressDictionary
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.RhymeSearchConfig
import com.caldador.domain.model.VerseLabelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the editor: rhymes and stress from the shipped assets, labels, meter, scheme, undo, LRC/SRT. */
@RunWith(RobolectricTestRunner::class)
class EditorRulesTest {
    /**
     * Lazy, so tests that never use stress never load it; JUnit builds a new instance for each
     * test, so nothing is shared between them.
     */
    private val stress by lazy { StressDictionary(app) }

    @Test fun rhymesFromShippedLists() {
        val matcher = RhymeMatcher(RhymeDictionary(app), stress)
        // Returns the exact-rhyme words for word, searching Russian unless told otherwise.
        fun exact(word: String, lang: RhymeLanguage = RhymeLanguage.RU) =
            matcher.findRhymes(word, RhymeSearchConfig(language = lang)).exact.map { it.word }
        assertTrue(exact("мечтать").containsAll(listOf("летать", "играть")))
        assertTrue(exact("движение").contains("терпение"))
        assertTrue(exact("покой").contains("герой"))
        assertTrue(exact("night", RhymeLanguage.EN).contains("light"))
        assertTrue(exact("day", RhymeLanguage.EN).contains("way"))
        // Stress decides: "радость" (stressed on the first a) does not rhyme exactly with "кость".
        assertFalse(exact("радость").contains("кость"))
    }

    @Test fun verseLabelsAreTheEnumLines() {
        // Labels are matched after trimming and without regard to case; a couplet label needs a
        // number, so "Куплет любви" is lyric text.
        assertTrue(VerseLabeler.isLabelLine(" Куплет 12 ") && VerseLabeler.isLabelLine("припев"))
        assertFalse(VerseLabeler.isLabelLine("") || VerseLabeler.isLabelLine("Куплет любви"))
        assertEquals(0, VerseLabeler.countSections("\n\n"))
        // Runs of blank lines still split only once: two labelled blocks give 2 sections.
        assertEquals(2, VerseLabeler.countSections("Куплет 1\nа\n\n\nПрипев\nб"))
        assertEquals(
            "Куплет 1\nа\n\nПрипев\nб\n\nКуплет 2\nв",
            VerseLabeler.renumberCouplets("Куплет 4\nа\n\nПрипев\nб\n\nКуплет 9\nв")
        )
        // ON_BREAK: after the edit adds a new paragraph "б" below a blank line, it gets the next
        // couplet label, "Куплет 2".
        assertEquals("Куплет 1\nа\n\nКуплет 2\nб", VerseLabeler.applyOnEdit("Куплет 1\nа\n\nб", "Куплет 1\nа", VerseLabelMode.ON_BREAK))
        // A repeated block (case and punctuation aside) is the chorus, the others are numbered couplets.
        val smart = VerseLabeler.rebuildSmart("один\n\nЛа-ла, мы поём\n\nдва\n\nла-ла мы поём!")
        assertEquals("Куплет 1\nодин\n\nПрипев\nЛа-ла, мы поём\n\nКуплет 2\nдва\n\nПрипев\nла-ла мы поём!", smart)
        // Moves block 0 (the chorus) to position 1, which swaps the two blocks.
        assertEquals("Куплет 1\nа\n\nПрипев\nб", SongStructureHelper.reorder("Припев\nб\n\nКуплет 1\nа", 0, 1))
    }

    @Test fun meterOnAKnownLine() {
        val line = "Куплет 1\nМой дядя самых честных правил"
        val iamb = MeterAnalyzer.analyze(line, MeterType.IAMB, stress::stressIndex)
        // One result per line: the label line counts 0 syllables and still matches, and the iambic
        // line counts 9 syllables.
        assertTrue(iamb.all { it.matchesMeter } && iamb[1].syllableCount == 9 && iamb[0].syllableCount == 0)
        assertFalse(MeterAnalyzer.analyze(line, MeterType.TROCHEE, stress::stressIndex)[1].matchesMeter)
        assertTrue(MeterAnalyzer.analyze("Буря мглою небо кроет", MeterType.TROCHEE, stress::stressIndex)[0].matchesMeter)
    }

    @Test fun rhymeSchemeLetters() {
        val text = "Припев\nночь\nдень\n\nпрочь\nтень"
        // Label and blank lines get no letter; ночь/прочь share A and день/тень share B.
        assertEquals(listOf(null, 'A', 'B', null, 'A', 'B'), RhymeSchemeAnalyzer.analyze(text, 2).map { it.letter })
        assertEquals("ABAB", RhymeSchemeAnalyzer.detectPattern(text, 2))
    }

    @Test fun lrcAndSrtSkipLabelsAndBlanks() {
        val song = "Куплет 1\nпервая\n\nвторая"
        // The label and the blank line are skipped; with 60 the two lyric lines start one second
        // apart.
        assertEquals("[00:00.00]первая\n[00:01.00]вторая\n", LyricsExporter.buildLrc(song, 60))
        // Only timed lines are written: line index 3 ("вторая") starts at 2000 ms, and with 120
        // the cue ends 500 ms later. "первая" has no timing and is left out.
        assertEquals(
            "1\n00:00:02,000 --> 00:00:02,500\nвторая\n\n",
            LyricsExporter.buildSrt(song, 120, LineTimingCodec.encode(mapOf(3 to 2000)))
        )
    }

    /** The legacy drum code (pad:hex mask, rows split by ';' like v2) still decodes. */
    @Test fun legacyDrumCode() = assertEquals(
        mapOf(DrumPad.KICK to setOf(0, 4), DrumPad.SNARE to setOf(4)),
        DrumPatternCodec.decode("KICK:11;SNARE:10").hits
    )
}
