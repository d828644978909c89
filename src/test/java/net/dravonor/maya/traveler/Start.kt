package net.dravonor.maya.traveler

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its host does here, MainActivity under Robolectric, and saves its first screen
 * to target/screen.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstScreen() {
        rule.waitForIdle()
        screenshot(File("target/screen.png"))
        println("Saved " + File("target/screen.png").absolutePath)
    }
}

/** Draws every window on the screen (a bottom sheet is a window of its own) into one PNG. */
fun screenshot(file: File) {
    val metrics = Resources.getSystem().displayMetrics
    val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val windows = WindowManagerGlobal.getInstance()
    for (name in windows.viewRootNames) {
        val view = windows.getRootView(name)
        val at = IntArray(2)
        view.getLocationOnScreen(at)
        canvas.save()
        canvas.translate(at[0].toFloat(), at[1].toFloat())
        view.draw(canvas)
        canvas.restore()
    }
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
