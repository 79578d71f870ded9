/*
 * Builds the app's navigation graph. A SettingsViewModel made at this level serves both the
 * settings screen and the editor's colour scheme. Each secondary screen goes back by popping the
 * stack, and a launch note id pushes the editor over the list.
 */
package com.caldador.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.caldador.ui.about.AboutAuthorScreen
import com.caldador.ui.drawing.DrawingScreen
import com.caldador.ui.editor.EditorScreen
import com.caldador.ui.help.HelpScreen
import com.caldador.ui.navigation.Routes
import com.caldador.ui.notes.NotesListScreen
import com.caldador.ui.settings.SettingsScreen
import com.caldador.ui.settings.SettingsViewModel
import com.caldador.ui.theme.CaldaDorTheme

/**
 * The app's screens behind one NavHost, starting at the notes list. A positive openNoteId (from a
 * launch intent) opens that note in the editor once, on top of the list.
 */
@Composable
fun CaldaDorAppContent(openNoteId: Long, autoVoice: Boolean) {
    val navController = rememberNavController()
    // Created outside the routes so that SettingsScreen and the editor theme share one instance;
    // its settings are collected only while the lifecycle is at least STARTED.
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val settings by settingsViewModel.settings.collectAsStateWithLifecycle()

    // Keyed on openNoteId, so recompositions with the same id do not navigate again; zero or
    // negative ids leave the notes list showing.
    LaunchedEffect(openNoteId) {
        if (openNoteId > 0) navController.navigate(Routes.editor(openNoteId, autoVoice))
    }

    NavHost(navController = navController, startDestination = Routes.NOTES) {
        composable(Routes.NOTES) {
            NotesListScreen(
                onOpenNote = { id -> navController.navigate(Routes.editor(id)) },
                onSettings = { navController.navigate(Routes.SETTINGS) },
                onHelp = { navController.navigate(Routes.HELP) },
                onAboutAuthor = { navController.navigate(Routes.ABOUT_AUTHOR) },
            )
        }
        // The settings route gets the shared settingsViewModel instead of making its own.
        composable(Routes.SETTINGS) { SettingsScreen(onBack = { navController.popBackStack() }, viewModel = settingsViewModel) }
        composable(Routes.HELP) { HelpScreen(onBack = { navController.popBackStack() }) }
        composable(Routes.ABOUT_AUTHOR) { AboutAuthorScreen(onBack = { navController.popBackStack() }) }
        // Routes.EDITOR has to carry noteId and autoVoice as placeholders for these arguments;
        // autoVoice defaults to false when absent, while noteId has no default.
        composable(
            Routes.EDITOR,
            arguments = listOf(
                navArgument("noteId") { type = NavType.LongType },
                navArgument("autoVoice") { type = NavType.BoolType; defaultValue = false },
            ),
        ) { entry ->
            // Split themes: the editor takes its own scheme while the other screens keep the list's.
            CaldaDorTheme(colorScheme = settings.editorTheme()) {
                // Only autoVoice is read here, with false for a missing bundle; noteId is not
                // passed to EditorScreen directly.
                EditorScreen(
                    onBack = { navController.popBackStack() },
                    autoVoice = entry.arguments?.getBoolean("autoVoice") ?: false,
                )
            }
        }
        composable(Routes.DRAWING, arguments = listOf(navArgument("noteId") { type = NavType.LongType })) {
            // DrawingViewModel already stores the recognised text in the note; closing is enough.
            DrawingScreen(onBack = { navController.popBackStack() }, onAppendToNote = {})
        }
    }
}
