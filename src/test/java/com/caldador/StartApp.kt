package com.caldador

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (no suite runs it): starts MainActivity on a fresh install the
 * way the launcher does (extras from -Dopen_note_id / -Dauto_voice), taps the texts of the string
 * resources named in -Dtap (comma-separated) one after another, prints the texts on screen and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val scenario = launchApp {
            System.getProperty("open_note_id")?.toLongOrNull()?.let { putExtra("open_note_id", it) }
            putExtra("auto_voice", System.getProperty("auto_voice") == "true")
        }
        System.getProperty("tap").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
            val id = app.resources.getIdentifier(it.trim(), "string", app.packageName)
            compose.onNodeWithText(app.getString(id)).performClick()
            compose.settle()
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("field: $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("icon: $it") }
                node.children.forEach(::walk)
            }
            walk(root)
        }
        val png = File("target/start.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: ${png.absolutePath}")
    }
}
