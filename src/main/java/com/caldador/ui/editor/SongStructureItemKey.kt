package com.caldador.ui.editor

import com.caldador.util.SongBlock

/**
 * Item key for the song structure list: passes the index and its block to [key].
 */
class SongStructureItemKey(
    private val key: (Int, SongBlock) -> Any,
    private val items: List<SongBlock>
) : (Int) -> Any {
    /**
     * Looks up the block at index, so an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
