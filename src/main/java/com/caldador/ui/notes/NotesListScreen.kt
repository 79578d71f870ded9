/*
 * Builds the main notes list screen: a drawer for choosing a section, a header with search, sort,
 * import and settings, a tag filter row, and a lazy list of note cards. All list data comes from
 * one state object that NotesListViewModel exposes. Every user action is sent back to the view
 * model, which then emits new state. Local state only tracks which dialog or sheet is open and
 * which note it targets; each sheet is composed while its target is non-null. In the Trash section
 * swipes and the new-note button are turned off, and the card menu offers only restore and
 * permanent delete.
 */
package com.caldador.ui.notes

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldador.R
import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesSortOrder
import com.caldador.domain.model.NotesListSection
import com.caldador.ui.components.CaldaDorDimens
import com.caldador.ui.components.CaldaDorFilterChip
import com.caldador.ui.theme.LocalNotesColors
import com.caldador.util.DocxExporter
import com.caldador.util.NoteExporter
import com.caldador.util.NoteImporter
import com.caldador.util.PdfExporter
import com.caldador.util.SearchHighlight
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Screen entry point; the navigation callbacks take the id of the note to open or have no
 * arguments. The view model defaults to the Hilt-provided instance for this navigation
 * destination.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesListScreen(
    onOpenNote: (Long) -> Unit,
    onSettings: () -> Unit,
    onHelp: () -> Unit,
    onAboutAuthor: () -> Unit,
    viewModel: NotesListViewModel = hiltViewModel(),
) {
    // Collecting with lifecycle awareness stops state updates while the screen is below STARTED,
    // so cards are not recomposed in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val notesColors = LocalNotesColors.current
    // The three nullable targets double as visibility flags: a non-null note shows its sheet, and
    // resetting to null hides it. They live in remember only, so they are lost on configuration
    // change.
    var renameTarget by remember { mutableStateOf<Note?>(null) }
    var deleteTarget by remember { mutableStateOf<Note?>(null) }
    var metaTarget by remember { mutableStateOf<Note?>(null) }
    var showNewFolder by remember { mutableStateOf(false) }
    var newFolderName by remember { mutableStateOf("") }
    // The pattern is fixed to Russian month names whatever the device locale: day without a
    // leading zero, abbreviated month, four-digit year, 24-hour time. It is remembered so one
    // formatter is reused for every card on every recomposition.
    val dateFormat = remember { SimpleDateFormat("d MMM yyyy, HH:mm", Locale("ru")) }
    val context = LocalContext.current
    // Uses the system document picker; the result uri is null when the user backs out without
    // choosing a file, and then nothing happens.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            // readTxt returns null when it cannot produce a draft, and the import is then skipped
            // without feedback. Otherwise the draft is handed to the view model together with
            // onOpenNote.
            NoteImporter.readTxt(context, uri)?.let { draft -> viewModel.importNote(draft, onOpenNote) }
        }
    }
    // Drawer open and close are suspend calls, so every drawer toggle below runs inside this
    // composition-scoped coroutine scope.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    var emptyTrashConfirm by remember { mutableStateOf(false) }
    var sortMenu by remember { mutableStateOf(false) }
    // Search visibility is UI-only; the query text itself lives in the view model state, so hiding
    // the field via the header icon keeps any filter already applied.
    var searchExpanded by remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    // The effect re-runs each time searchExpanded changes and runs after composition. The text
    // field carrying searchFocus is therefore already attached when requestFocus is called.
    // Calling it earlier, before the field exists, would throw.
    LaunchedEffect(searchExpanded) {
        if (searchExpanded) searchFocus.requestFocus()
    }

    // The when must cover every NotesListSection case; a folder section formats its own name into
    // the title resource.
    val title = when (val section = state.section) {
        NotesListSection.All -> stringResource(R.string.notes_title)
        NotesListSection.Favorites -> stringResource(R.string.screen_favorites)
        NotesListSection.Trash -> stringResource(R.string.screen_trash)
        is NotesListSection.Folder -> stringResource(R.string.screen_folder, section.name)
    }

    // Section selection is forwarded to the view model and then closes the drawer. Help and
    // about-author first run their callback and then close the drawer in a coroutine.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            NotesDrawerContent(
                section = state.section,
                folders = state.folders,
                favoritesCount = state.favoritesCount,
                trashCount = state.trashCount,
                onSelectSection = {
                    viewModel.selectSection(it)
                    scope.launch { NotesListScreenCloseDrawer(drawerState)() }
                },
                onNewFolder = { showNewFolder = true },
                onCloseDrawer = { scope.launch { drawerState.close() } },
                onOpenHelp = { onHelp(); scope.launch { drawerState.close() } },
                onAboutAuthor = { onAboutAuthor(); scope.launch { drawerState.close() } },
            )
        },
    ) {
    // The top bar stacks the header and the optional search field in a Column, so opening search
    // pushes the list down instead of overlaying it.
    Scaffold(
        topBar = {
            Column {
                // The header's navigation button opens the drawer. Each action wraps a decorative
                // icon with a null description because the action's label already names it. Import
                // asks the picker only for plain-text documents.
                CaldaDorHeader(
                    title = title,
                    navLabel = stringResource(R.string.drawer_title),
                    onNavClick = { scope.launch { drawerState.open() } },
                    actions = {
                        CaldaDorHeaderAction(
                            label = stringResource(R.string.search_title),
                            onClick = { searchExpanded = !searchExpanded },
                        ) {
                            Icon(Icons.Default.Search, contentDescription = null)
                        }
                        Box {
                            CaldaDorHeaderAction(
                                label = stringResource(R.string.sort_notes),
                                onClick = { sortMenu = true },
                            ) {
                                Icon(Icons.Default.Sort, contentDescription = null)
                            }
                            // Only sortMenu controls the menu. Choosing an item sets the order in
                            // the view model and closes the menu; dismissing outside only closes
                            // it.
                            DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                                // One entry per NotesSortOrder value in declaration order, so a new
                                // enum value shows up here automatically, provided
                                // noteListSortLabel handles it.
                                NotesSortOrder.entries.forEach { order ->
                                    DropdownMenuItem(
                                        text = { Text(noteListSortLabel(order)) },
                                        onClick = {
                                            viewModel.setSortOrder(order)
                                            sortMenu = false
                                        },
                                    )
                                }
                            }
                        }
                        CaldaDorHeaderAction(
                            label = stringResource(R.string.import_txt),
                            onClick = { importLauncher.launch(arrayOf("text/plain")) },
                        ) {
                            Icon(Icons.Default.FileOpen, contentDescription = null)
                        }
                        CaldaDorHeaderAction(
                            label = stringResource(R.string.cd_settings),
                            onClick = onSettings,
                        ) {
                            Icon(Icons.Default.Settings, contentDescription = null)
                        }
                    },
                )
                // The field is composed only while search is expanded. Its value always comes from
                // state.query, so text typed earlier reappears when search is reopened.
                if (searchExpanded) {
                    // Each keystroke goes straight to setQuery; there is no local text buffer.
                    OutlinedTextField(
                        value = state.query,
                        onValueChange = viewModel::setQuery,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 8.dp)
                            .focusRequester(searchFocus),
                        placeholder = { Text(stringResource(R.string.search_hint)) },
                        singleLine = true,
                        trailingIcon = {
                            IconButton(onClick = {
                                searchExpanded = false
                                viewModel.setQuery("")
                            }) {
                                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.search_clear))
                            }
                        },
                        shape = CaldaDorDimens.searchFieldShape,
                    )
                }
            }
        },
        floatingActionButton = {
            if (state.section != NotesListSection.Trash) {
                // createNote gets onOpenNote so the new note can be opened. The button is hidden
                // in Trash because notes are not created there.
                FloatingActionButton(onClick = { viewModel.createNote(onOpenNote) }) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_note))
                }
            }
        },
        containerColor = notesColors.pageBackground,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            // The tag filter row takes no space when no note has tags. Chip taps and card tag taps
            // both call setTagFilter, so they share one selection.
            if (state.allTags.isNotEmpty()) {
                NotesTagFilterRow(
                    tags = state.allTags,
                    selectedTag = state.tagFilter,
                    onSelectTag = viewModel::setTagFilter,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
            // Empty-trash only appears in the Trash section with at least one note. It first opens
            // a confirmation dialog instead of emptying at once.
            if (state.section == NotesListSection.Trash && state.notes.isNotEmpty()) {
                Button(
                    onClick = { emptyTrashConfirm = true },
                    modifier = Modifier.padding(horizontal = 20.dp),
                ) {
                    Text(stringResource(R.string.empty_trash))
                }
            }
            // Both branches take weight(1f), so the empty state or the list fills whatever height
            // the tag row and trash button leave.
            if (state.notes.isEmpty()) {
                EmptyNotesState(state, modifier = Modifier.weight(1f))
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keys are note ids, so Compose keeps each card's remembered state, such as
                    // its open menu and swipe state, attached to the right note across reorders.
                    // Compose requires these keys to be unique within the list.
                    items(state.notes, key = { it.id }) { note ->
                        val showTrashMenu = state.section == NotesListSection.Trash
                        // showTrashMenu picks the card variant. Export callbacks share the note
                        // through its exporter. Delete and rename only set a target, so the action
                        // waits for the sheet below.
                        SwipeableNoteCard(
                            note = note,
                            searchQuery = state.query,
                            inTrash = showTrashMenu,
                            dateText = dateFormat.format(Date(note.updatedAt)),
                            onClick = { onOpenNote(note.id) },
                            onRename = { renameTarget = note },
                            onDuplicate = { viewModel.duplicate(note) },
                            onDelete = { deleteTarget = note },
                            onRestore = { viewModel.restoreFromTrash(note) },
                            onExportTxt = { NoteExporter.shareAsTxt(context, note) },
                            onExportPdf = { PdfExporter.sharePdf(context, note) },
                            onExportDocx = { DocxExporter.shareDocx(context, note) },
                            onTogglePin = { viewModel.togglePin(note) },
                            onToggleFavorite = { viewModel.toggleFavorite(note) },
                            onEditMeta = { metaTarget = note },
                            onTagClick = { viewModel.setTagFilter(it) },
                        )
                    }
                }
            }
        }
    }
    }

    // The dialog is composed outside the drawer. Confirming empties the trash and closes it;
    // dismissing or cancel only closes it.
    if (emptyTrashConfirm) {
        AlertDialog(
            onDismissRequest = { emptyTrashConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.emptyTrash()
                    emptyTrashConfirm = false
                }) { Text(stringResource(R.string.delete_forever)) }
            },
            dismissButton = {
                TextButton(onClick = { emptyTrashConfirm = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.empty_trash)) },
            text = { Text(stringResource(R.string.empty_trash_confirm)) },
            containerColor = notesColors.cardBackground,
        )
    }

    // The sheet closes itself after onSave; the view model's completion callback also clears the
    // remembered name.
    if (showNewFolder) {
        NewFolderSheet(
            onDismiss = { showNewFolder = false },
            onSave = { name ->
                viewModel.createFolder(name) {
                    // Clears the remembered folder name and hides the sheet from inside the view
                    // model's callback.
                    newFolderName = ""
                    showNewFolder = false
                }
            },
        )
    }

    // Passes the note captured when the sheet opened, so the rename targets that note even if the
    // list changes meanwhile.
    renameTarget?.let { note ->
        RenameNoteSheet(
            note = note,
            onDismiss = { renameTarget = null },
            onSave = { title -> viewModel.rename(note, title) },
        )
    }

    // Saving writes the folder and the tags in one update of the captured note, so neither
    // overwrites the other.
    metaTarget?.let { note ->
        MetaNoteSheet(
            note = note,
            folders = state.folders,
            onDismiss = { metaTarget = null },
            onSave = { folderId, tags ->
                viewModel.assignFolder(note.copy(tags = tags), folderId)
            },
        )
    }

    // Whether confirm trashes or permanently deletes depends on the note's own isTrashed flag, not
    // on the current section. Swiping away a normal note therefore moves it to Trash, while
    // deleting from the Trash menu removes it for good.
    deleteTarget?.let { note ->
        DeleteNoteSheet(
            note = note,
            inTrash = note.isTrashed,
            onDismiss = { deleteTarget = null },
            onConfirm = {
                if (note.isTrashed) viewModel.deleteForever(note) else viewModel.moveToTrash(note)
            },
        )
    }
}

/**
 * Wraps NoteCard so that outside Trash, swiping right toggles favorite and swiping left asks for
 * deletion. All other callbacks pass through unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SwipeableNoteCard(
    note: Note,
    searchQuery: String,
    inTrash: Boolean,
    dateText: String,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
    onRestore: () -> Unit,
    onExportTxt: () -> Unit,
    onExportPdf: () -> Unit,
    onExportDocx: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleFavorite: () -> Unit,
    onEditMeta: () -> Unit,
    onTagClick: (String) -> Unit = {},
) {
    // Trashed notes get a plain card with no swipe handling, so a stray swipe cannot act on them;
    // their actions are only in the card menu.
    if (inTrash) {
        NoteCard(
            note = note,
            searchQuery = searchQuery,
            inTrash = true,
            dateText = dateText,
            onClick = onClick,
            onRename = onRename,
            onDuplicate = onDuplicate,
            onDelete = onDelete,
            onRestore = onRestore,
            onExportTxt = onExportTxt,
            onExportPdf = onExportPdf,
            onExportDocx = onExportDocx,
            onTogglePin = onTogglePin,
            onToggleFavorite = onToggleFavorite,
            onEditMeta = onEditMeta,
            onTagClick = onTagClick,
        )
        // Early return keeps the trash branch from also composing the swipeable version below.
        return
    }
    // Swipes trigger the action but never dismiss the card itself
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            when (value) {
                // Runs the favorite toggle the moment the swipe passes its threshold. Returning
                // false afterwards keeps the state from reaching StartToEnd, so the card slides
                // back.
                SwipeToDismissBoxValue.StartToEnd -> onToggleFavorite()
                // onDelete only sets deleteTarget upstream, so a left swipe opens the delete sheet
                // rather than trashing the note directly.
                SwipeToDismissBoxValue.EndToStart -> onDelete()
                else -> Unit
            }
            false
        },
    )
    // Both swipe directions are enabled; which one is in progress decides the background colour,
    // alignment and label.
    SwipeToDismissBox(
        state = dismissState,
        enableDismissFromStartToEnd = true,
        enableDismissFromEndToStart = true,
        backgroundContent = {
            val direction = dismissState.dismissDirection
            val color = when (direction) {
                // The favorite swipe uses the primary container colour, the trash swipe uses the
                // error container, and no active direction falls back to surface.
                SwipeToDismissBoxValue.StartToEnd -> MaterialTheme.colorScheme.primaryContainer
                SwipeToDismissBoxValue.EndToStart -> MaterialTheme.colorScheme.errorContainer
                else -> MaterialTheme.colorScheme.surface
            }
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CaldaDorDimens.cardShape)
                    .background(color)
                    .padding(horizontal = CaldaDorDimens.editorPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = when (direction) {
                    // Content sits on the side the card uncovers: left for a right swipe, right
                    // for a left swipe.
                    SwipeToDismissBoxValue.StartToEnd -> Arrangement.Start
                    SwipeToDismissBoxValue.EndToStart -> Arrangement.End
                    else -> Arrangement.Center
                },
            ) {
                // The favorite label reads the note's current flag, so it says remove for a note
                // that is already a favorite. The trash label comes before its icon so the icon
                // sits at the outer edge.
                when (direction) {
                    SwipeToDismissBoxValue.StartToEnd -> {
                        Icon(Icons.Default.Star, contentDescription = stringResource(R.string.cd_swipe_favorite))
                        Text(
                            text = stringResource(
                                if (note.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites,
                            ),
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                    SwipeToDismissBoxValue.EndToStart -> {
                        Text(stringResource(R.string.move_to_trash))
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.cd_swipe_trash), modifier = Modifier.padding(start = 8.dp))
                    }
                    else -> Unit
                }
            }
        },
    ) {
        NoteCard(
            note = note,
            searchQuery = searchQuery,
            inTrash = false,
            dateText = dateText,
            onClick = onClick,
            onRename = onRename,
            onDuplicate = onDuplicate,
            onDelete = onDelete,
            onRestore = onRestore,
            onExportTxt = onExportTxt,
            onExportPdf = onExportPdf,
            onExportDocx = onExportDocx,
            onTogglePin = onTogglePin,
            onToggleFavorite = onToggleFavorite,
            onEditMeta = onEditMeta,
            onTagClick = onTagClick,
        )
    }
}

/**
 * One note as a card: a title row with pin and favorite markers and a menu, an optionally
 * highlighted preview, up to four tag chips, and the date. inTrash switches the menu contents and
 * hides favorite and tag elements.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NoteCard(
    note: Note,
    searchQuery: String = "",
    inTrash: Boolean,
    dateText: String,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
    onRestore: () -> Unit,
    onExportTxt: () -> Unit,
    onExportPdf: () -> Unit,
    onExportDocx: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleFavorite: () -> Unit,
    onEditMeta: () -> Unit,
    onTagClick: (String) -> Unit = {},
) {
    val notesColors = LocalNotesColors.current
    // Menu visibility is per card. The MoreVert button and a long press on the card set the same
    // flag, so both open the same menu.
    var menuOpen by remember { mutableStateOf(false) }

    // combinedClickable lets a tap open the note while a long press only opens the menu.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true }),
        shape = CaldaDorDimens.cardShape,
        colors = CardDefaults.cardColors(containerColor = notesColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = CaldaDorDimens.cardElevation),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The pin marker shows even in Trash, unlike the favorite star, which is
                    // hidden for trashed notes.
                    if (note.pinned) {
                        Icon(
                            Icons.Default.PushPin,
                            contentDescription = stringResource(R.string.cd_pinned),
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                    // The star is tinted with the primary colour so it stands apart from the
                    // secondary-coloured menu icon.
                    if (note.isFavorite && !inTrash) {
                        Icon(
                            Icons.Default.Star,
                            contentDescription = stringResource(R.string.cd_favorite),
                            modifier = Modifier.padding(end = 4.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // listTitle() gives the displayed title; one line with ellipsis keeps long
                    // titles from pushing the menu button off the row.
                    Text(
                        note.listTitle(),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The title Row takes weight(1f), so this button always keeps its own width at the
                // right edge.
                IconButton(onClick = { menuOpen = true }, modifier = Modifier.padding(0.dp)) {
                    Icon(Icons.Default.MoreVert, contentDescription = null, tint = notesColors.textSecondary)
                }
                // Each item closes the menu before its callback so the menu is gone when a sheet
                // or share sheet opens.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Trashed notes only offer restore and permanent delete; both use the same
                    // onDelete slot as move-to-trash, and upstream the note's isTrashed flag
                    // decides which happens.
                    if (inTrash) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.restore)) }, onClick = { menuOpen = false; onRestore() })
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.delete_forever)) },
                            onClick = { menuOpen = false; onDelete() },
                            colors = MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.error),
                        )
                    } else {
                        // Favorite and pin labels flip on the note's current flags, so each item
                        // reads as the action it will perform.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    stringResource(
                                        if (note.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites,
                                    ),
                                )
                            },
                            onClick = { menuOpen = false; onToggleFavorite() },
                        )
                        DropdownMenuItem(
                            text = {
                                Text(stringResource(if (note.pinned) R.string.unpin_note else R.string.pin_note))
                            },
                            onClick = { menuOpen = false; onTogglePin() },
                        )
                        DropdownMenuItem(text = { Text(stringResource(R.string.edit_meta)) }, onClick = { menuOpen = false; onEditMeta() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.rename)) }, onClick = { menuOpen = false; onRename() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.duplicate)) }, onClick = { menuOpen = false; onDuplicate() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.export_txt)) }, onClick = { menuOpen = false; onExportTxt() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.export_pdf)) }, onClick = { menuOpen = false; onExportPdf() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.export_docx)) }, onClick = { menuOpen = false; onExportDocx() })
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.move_to_trash)) },
                            onClick = { menuOpen = false; onDelete() },
                            colors = MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.error),
                        )
                    }
                }
            }
            // Blank previews, including whitespace-only ones, are skipped completely, so no empty
            // two-line gap is left.
            if (note.preview.isNotBlank()) {
                // Highlighting runs only for a non-blank query; a query of only spaces shows the
                // plain preview. Matches get the primary colour at 35% alpha.
                val previewText = if (searchQuery.isNotBlank()) {
                    SearchHighlight.highlightedPreview(
                        note.preview,
                        searchQuery,
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
                    )
                } else {
                    AnnotatedString(note.preview)
                }
                Text(
                    previewText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = notesColors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            // Tags are hidden in Trash. The row scrolls horizontally so chips never wrap or
            // squeeze the card.
            if (note.tags.isNotEmpty() && !inTrash) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // At most four tags are shown: a note with six tags shows its first four in
                    // stored order. Chips are never marked selected here; a tap only forwards the
                    // tag to onTagClick.
                    note.tags.take(4).forEach { tag ->
                        CaldaDorFilterChip(
                            label = tag,
                            selected = false,
                            onClick = { onTagClick(tag) },
                        )
                    }
                }
            }
            // The date is slightly faded from the secondary text colour. Its top padding is 8dp
            // when the note has tags and 10dp otherwise, so the spacing looks even whether or not
            // a chip row sits above it.
            Text(
                dateText,
                style = MaterialTheme.typography.labelMedium,
                color = notesColors.textSecondary.copy(alpha = 0.85f),
                modifier = Modifier.padding(top = if (note.tags.isNotEmpty()) 8.dp else 10.dp),
            )
        }
    }
}
