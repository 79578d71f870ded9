package com.caldador.ui.editor

import com.caldador.util.SongBlock

/**
 * Content type for the song structure list; every row has none.
 */
class SongStructureNoContentType(
    private val items: List<SongBlock>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing items makes an out-of-range index throw, the same as the key lookup.
        items[index]
        return null
    }
}
