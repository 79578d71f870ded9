/*
 * Provides the pieces of the notes list screen: the top bar with a menu button, its action
 * buttons, the sort label, the navigation drawer, the tag filter row and the empty-list
 * placeholder. None of these pieces keeps state of its own. The caller passes in the current
 * section, folders, tags and counts, and gets choices back through callbacks. The drawer and the
 * tag row mark their selected entry by comparing those inputs. So the mark only moves once the
 * caller passes back the value it received from the callback.
 */
package com.caldador.ui.notes

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.NotesSortOrder
import com.caldador.domain.model.TextFolder
import com.caldador.ui.components.CaldaDorFilterChip
import com.caldador.ui.components.CaldaDorTopBar
import com.caldador.ui.theme.LocalNotesColors

/** The list's top bar: a menu button named [navLabel] and the caller's actions. */
@Composable
fun CaldaDorHeader(
    title: String,
    navLabel: String,
    onNavClick: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // The bar uses the page background colour from LocalNotesColors, and the caller's actions fill
    // its trailing slot.
    CaldaDorTopBar(
        title = title,
        containerColor = LocalNotesColors.current.pageBackground,
        navigationIcon = {
            IconButton(onClick = onNavClick) { Icon(Icons.Default.Menu, contentDescription = navLabel) }
        },
        actions = actions,
    )
}

/** An icon button of the header; [label] names it for accessibility. */
@Composable
fun CaldaDorHeaderAction(label: String, onClick: () -> Unit, content: @Composable () -> Unit) {
    // The label is set through semantics on the button rather than on the icon. That way content
    // can be any composable and the button is still announced by that name.
    IconButton(onClick = onClick, modifier = Modifier.semantics { contentDescription = label }, content = content)
}

/**
 * The when is used as a value, so it must cover every NotesSortOrder. A new order will not compile
 * until it gets a label here.
 */
@Composable
fun noteListSortLabel(order: NotesSortOrder): String = stringResource(
    when (order) {
        NotesSortOrder.UPDATED_DESC -> R.string.sort_by_updated
        NotesSortOrder.TITLE_ASC -> R.string.sort_by_title
    },
)

/** Sections with their counts, folders with a new-folder entry, then help and about-author. */
@Composable
fun NotesDrawerContent(
    section: NotesListSection,
    folders: List<TextFolder>,
    favoritesCount: Int,
    trashCount: Int,
    onSelectSection: (NotesListSection) -> Unit,
    onNewFolder: () -> Unit,
    onCloseDrawer: () -> Unit,
    onOpenHelp: () -> Unit,
    onAboutAuthor: () -> Unit,
) {
    // A local helper so every entry shares the same 12 dp inset. A null count shows no badge,
    // while 0 shows a "0" badge.
    @Composable
    fun item(label: String, selected: Boolean, count: Int?, onClick: () -> Unit) = NavigationDrawerItem(
        label = { Text(label) },
        selected = selected,
        onClick = onClick,
        badge = count?.let { { Text(it.toString()) } },
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    ModalDrawerSheet(drawerContainerColor = LocalNotesColors.current.cardBackground) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            Text(
                stringResource(R.string.drawer_title),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(24.dp),
            )
            // All notes passes null, so it never gets a badge. Favorites and Trash show their
            // counts even when the count is zero.
            item(stringResource(R.string.drawer_all_notes), section == NotesListSection.All, null) {
                onSelectSection(NotesListSection.All)
            }
            item(stringResource(R.string.drawer_favorites), section == NotesListSection.Favorites, favoritesCount) {
                onSelectSection(NotesListSection.Favorites)
            }
            item(stringResource(R.string.drawer_trash), section == NotesListSection.Trash, trashCount) {
                onSelectSection(NotesListSection.Trash)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Text(
                stringResource(R.string.drawer_folders),
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(horizontal = 28.dp, vertical = 8.dp),
            )
            // A folder is marked only when the current section is a Folder with the same id; in
            // other sections the safe cast gives null. Choosing a folder builds a new Folder
            // section from its id and name.
            folders.forEach { folder ->
                item(folder.name, (section as? NotesListSection.Folder)?.id == folder.id, folder.noteCount) {
                    onSelectSection(NotesListSection.Folder(folder.id, folder.name))
                }
            }
            // Built directly rather than through item because it needs an icon and is never
            // selected. It calls onCloseDrawer after onNewFolder, which the section entries do not
            // do themselves.
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.create_folder)) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                selected = false,
                onClick = { onNewFolder(); onCloseDrawer() },
                modifier = Modifier.padding(horizontal = 12.dp),
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // Help and about-author are never marked and pass their callbacks through unchanged.
            item(stringResource(R.string.drawer_help), false, null, onOpenHelp)
            item(stringResource(R.string.drawer_about_author), false, null, onAboutAuthor)
        }
    }
}

/** "All tags" (null) and one chip per tag; the selected one is marked. */
@Composable
fun NotesTagFilterRow(
    tags: List<String>,
    selectedTag: String?,
    onSelectTag: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A null selectedTag marks this chip. A selectedTag that is not in tags marks no chip at
        // all, and a tag repeated in the list gives chips that are marked together.
        CaldaDorFilterChip(label = stringResource(R.string.all_tags), selected = selectedTag == null, onClick = { onSelectTag(null) })
        tags.forEach { tag ->
            CaldaDorFilterChip(label = tag, selected = tag == selectedTag, onClick = { onSelectTag(tag) })
        }
    }
}

/** What an empty list shows: the trash notice in Trash, else the hints for creating notes. */
@Composable
fun EmptyNotesState(state: NotesListUiState, modifier: Modifier = Modifier) {
    // Only Trash changes the text: All, Favorites and folders share the general empty message. For
    // example, Trash shows one hint line and any other section shows two.
    val inTrash = state.section == NotesListSection.Trash
    val hints = if (inTrash) {
        listOf(R.string.trash_hint)
    } else {
        listOf(R.string.empty_notes_hint, R.string.empty_notes_swipe_hint)
    }
    Box(modifier = modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(if (inTrash) R.string.empty_trash_list else R.string.empty_notes),
                style = MaterialTheme.typography.titleMedium,
            )
            // Each hint id becomes its own line, in list order, spaced 8 dp apart by the column.
            hints.forEach { Text(stringResource(it), color = LocalNotesColors.current.textSecondary) }
        }
    }
}
