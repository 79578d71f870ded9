/*
 * Holds a folder id, name, and note count defaulting to zero.
 */
package com.caldador.domain.model

data class TextFolder(val id: Long, val name: String, val noteCount: Int = 0)
