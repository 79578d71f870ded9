/*
 * Two orders for a note list: latest update first, or by title ascending.
 */
package com.caldador.domain.model

enum class NotesSortOrder {
    UPDATED_DESC,
    TITLE_ASC
}
