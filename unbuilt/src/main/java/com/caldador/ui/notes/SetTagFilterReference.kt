/*
 * Acts as a one-argument callback that forwards a tag, or null, to setTagFilter on the view model
 * bound at construction.
 */
package com.caldador.ui.notes

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [NotesListViewModel.setTagFilter] */
internal class SetTagFilterReference(
    receiver: NotesListViewModel,
) : FunctionReferenceImpl(
    1,
    receiver,
    NotesListViewModel::class.java,
    "setTagFilter",
    "setTagFilter(Ljava/lang/String;)V",
    0,
),
    (String?) -> Unit {

    /**
     * The base class keeps the receiver as a plain object, so it is cast back to the bound view
     * model before the tag is forwarded unchanged.
     */
    override fun invoke(tag: String?) {
        (receiver as NotesListViewModel).setTagFilter(tag)
    }
}
