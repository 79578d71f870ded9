/*
 * Turns the stress dictionary into a (String) -> Int? function; each call returns the dictionary's
 * answer unchanged.
 */
package com.caldador.ui.editor

import com.caldador.data.rhyme.StressDictionary

/** Dictionary-backed lookup delegating to [StressDictionary.stressIndex]. */
internal class MeterStressIndexLookup(
    private val dictionary: StressDictionary
) : (String) -> Int? {
    override fun invoke(word: String): Int? = dictionary.stressIndex(word)
}
