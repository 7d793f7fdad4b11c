/*
 * Drives the whole app in Robolectric through MainActivity and Compose semantics: nodes are found
 * by visible text or content description, typed into and tapped, and the screen is asserted on.
 * The helpers chain common steps, and restartAndLogin recreates the Activity so that entries must
 * come back from stored Settings rather than screen state. Export tests read back the file the
 * share intent points at and pull its text out with PDFBox, which works because the test shadow of
 * PdfDocument writes real PDF pages. The rule chain runs its reset before the compose rule
 * launches the Activity.
 */
package com.example.feelvsreal

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.feelvsreal.models.TriggerEntry
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Each job through MainActivity, started by Robolectric as a phone would start it. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // Robolectric starts no ContentProvider: this one hands the app context to Settings(). Each
    // test is a new process on a phone, so androidx.startup's static instance starts anew.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Clears the static instance so the provider set up below runs the initializers again
            // for this test.
            ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
            // FileProvider keeps its roots, in the previous test's folders, in a static cache.
            ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
            // Runs the app's startup initializers, as the provider under this authority would when
            // the process starts.
            Robolectric.setupContentProvider(
                InitializationProvider::class.java, "com.example.feelvsreal.androidx-startup"
            )
        }
    }).around(compose)

    /**
     * onNodeWithText fails the test when no node or more than one node has this text.
     */
    private fun text(text: String) = compose.onNodeWithText(text)

    /** Scrolls a button of a form into view before tapping it. */
    private fun tap(text: String) = text(text).performScrollTo().performClick()

    /**
     * Unlike text(), counts matches, so it answers false without failing and accepts several
     * matches.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Logs in, confirming the dialog of a new PIN; returns whether the PIN was new. */
    private fun login(pin: String): Boolean {
        // Replacement rather than input, so digits left in the field from an earlier try are
        // dropped.
        text("8-Digit PIN").performTextReplacement(pin)
        text("Continue").performClick()
        val isNew = shows("Welcome!")
        // The Welcome! dialog appears only for a PIN with nothing stored; tapping its confirm
        // button finishes the login.
        if (isNew) text("DO NOT FORGET IT!").performClick()
        return isNew
    }

    private fun saveEntry(whatHappened: String, feeling: String) {
        compose.onNodeWithContentDescription("New Entry").performClick()
        text("What happened?").performTextInput(whatHappened)
        text("What are you feeling right now?").performTextInput(feeling)
        tap("Save Entry")
    }

    private fun reflect(whatHappened: String, underlyingEmotion: String) {
        text(whatHappened).performClick()
        text("What was underneath the feeling?").performTextInput(underlyingEmotion)
        tap("Save Reflection")
    }

    private fun restartAndLogin(pin: String) {
        // Recreating the Activity resets the remembered screen to PIN entry, so the user logs in
        // again; the PIN is known by now, so no welcome dialog may appear.
        compose.activityRule.scenario.recreate()
        assertFalse(login(pin))
    }

    @Test
    fun startShowsThePinScreen() {
        text("Enter PIN").assertExists()
        text("8-Digit PIN").assertExists()
        text("Continue").assertIsNotEnabled()
    }

    @Test
    fun pinTakesOnlyDigitsUpToEight() {
        val pinLength = { text("8-Digit PIN").fetchSemanticsNode().config[SemanticsProperties.EditableText].length }
        text("8-Digit PIN").performTextInput("12a")
        // The edit 12a is refused whole: not even the digits 12 are kept.
        assertEquals(0, pinLength())
        text("Continue").assertIsNotEnabled()
        text("8-Digit PIN").performTextInput("12345678")
        text("8-Digit PIN").performTextInput("9")
        // Eight digits fill the field, and the ninth is refused.
        assertEquals(8, pinLength())
        text("Continue").assertIsEnabled()
    }

    @Test
    fun newPinIsConfirmedBeforeLogin() {
        text("8-Digit PIN").performTextInput("1234")
        text("Continue").performClick()
        text("Welcome!").assertExists()
        text("Cancel").performClick()
        assertFalse(shows("Welcome!"))
        text("Enter PIN").assertExists()
        // The PIN is still new after Cancel, so the dismissed dialog stored nothing.
        assertTrue(login("1234"))
        text("No entries yet. Tap + to pause and identify.").assertExists()
    }

    @Test
    fun savedEntryShowsInHistoryAndSurvivesRestart() {
        login("1111")
        compose.onNodeWithContentDescription("New Entry").performClick()
        // Taps the first clickable node inside the one that shows What happened?, which opens the
        // explainer dialog titled The Facts (Camera View).
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("What happened?")))[0].performClick()
        text("The Facts (Camera View)").assertExists()
        text("OK").performClick()
        text("What happened?").performTextInput("Friend cancelled dinner")
        text("What are you feeling right now?").performTextInput("Sadness")
        tap("Save Entry")

        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // History headings use the same day, month name, year form as the PDF.
        text("${today.dayOfMonth} ${today.month} ${today.year}").assertExists()
        text("Friend cancelled dinner").assertExists()
        text("Feeling: Sadness").assertExists()
        text("Needs Reflection").assertExists()

        restartAndLogin("1111")
        text("Friend cancelled dinner").assertExists()
    }

    @Test
    fun unreadableStoredEntriesAreNotOverwrittenBySaving() {
        // Stores cut-off JSON under the key the app uses for PIN 3333.
        Settings().putString("trigger_entries_3333", "[{\"id\":1")
        assertFalse(login("3333"))
        saveEntry("Meeting invite", "Fear")
        // After a save, the unreadable text is still found, unchanged, under the _unreadable key.
        assertEquals("[{\"id\":1", Settings().getString("trigger_entries_3333_unreadable", ""))
    }

    @Test
    fun cancelAndBackSaveNothing() {
        login("1111")
        compose.onNodeWithContentDescription("New Entry").performClick()
        text("What happened?").performTextInput("Not kept")
        tap("Cancel")
        compose.onNodeWithContentDescription("New Entry").performClick()
        text("What happened?").performTextInput("Not kept")
        // The form's back arrow is the second way out; neither it nor Cancel keeps the text.
        compose.onNodeWithContentDescription("Exit").performClick()
        text("No entries yet. Tap + to pause and identify.").assertExists()
    }

    @Test
    fun exitLogsOutAndEachPinSeesOnlyItsOwnEntries() {
        login("1111")
        saveEntry("Car honked at me", "Anger")
        compose.onNodeWithContentDescription("Exit").performClick()
        text("Enter PIN").assertExists()
        assertTrue(login("2222"))
        text("No entries yet. Tap + to pause and identify.").assertExists()
        compose.onNodeWithContentDescription("Exit").performClick()
        // 1111 has data by now, so login shows no welcome dialog and its entry is back.
        assertFalse(login("1111"))
        text("Car honked at me").assertExists()
    }

    @Test
    fun deepModeReflectsAnEntry() {
        login("1111")
        saveEntry("Review at work", "Shame")
        text("Review at work").performClick()
        text("What was underneath the feeling?").performTextInput("Not kept")
        tap("Cancel")
        // Cancel on the reflection form leaves the entry still marked as needing reflection.
        text("Needs Reflection").assertExists()

        text("Review at work").performClick()
        text("What was underneath the feeling?").performTextInput("Fear of failing")
        text("How do you see it now, calmly?").performTextInput("Growth areas")
        tap("Save Reflection")
        text("Review at work").assertExists()
        text("Needs Reflection").assertDoesNotExist()

        restartAndLogin("1111")
        text("Review at work").performClick()
        text("Fear of failing").assertExists()
        text("Growth areas").assertExists()
    }

    @Test
    fun exportSharesAPdfOfThePickedReflectedEntries() {
        login("1111")
        saveEntry("Missed call", "Worry")
        saveEntry("Late reply", "Hurt")
        saveEntry("Unreflected one", "Anger")
        reflect("Missed call", "Loneliness")
        reflect("Late reply", "Rejection")
        // One button both opens selection and confirms the export.
        val exportButton = compose.onNodeWithContentDescription("Export or Confirm Export")
        val activity = shadowOf(compose.activity)

        exportButton.performClick()
        text("Select entries to export").assertExists()
        text("None Selected").assertExists()
        // An entry without a reflection cannot be picked: the count stays at none.
        text("Unreflected one").performClick()
        text("None Selected").assertExists()
        // The screen has only one toggleable node, else onNode would fail; after it something is
        // selected, and tapping Late reply next keeps that entry out of the export.
        compose.onNode(isToggleable()).performClick()
        text("None Selected").assertDoesNotExist()
        text("Late reply").performClick()
        exportButton.performClick()

        // nextStartedActivity removes the intent it returns, so a later call sees only activities
        // started after this one.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.feelvsreal.fileprovider", uri.authority)
        // xml/file_paths shares the cache folder pdfs/ under the same name.
        val pdf = File(compose.activity.cacheDir, uri.path!!).readBytes()
        // Every PDF file begins with the bytes %PDF.
        assertEquals("%PDF", String(pdf, 0, 4))
        val pdfText = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }
        listOf("What happened", "Missed call", "Feeling", "Worry", "Underlying emotion", "Loneliness")
            .forEach { assertTrue(it, it in pdfText) }
        // Missed call alone was exported; neither the deselected nor the unreflected entry shows
        // up.
        listOf("Late reply", "Rejection", "Unreflected one").forEach { assertFalse(it, it in pdfText) }

        exportButton.performClick()
        exportButton.performClick()
        // Opening selection again and confirming with nothing picked starts no activity, and
        // History still shows the entries.
        assertNull(activity.nextStartedActivity)
        text("Missed call").assertExists()
    }

    @Test
    fun longTextIsWrappedOntoNewPagesWithNothingLost() {
        // 6000 words fill far more lines than the 46 body lines one page holds.
        val words = (1..6000).map { "w$it" }
        val entry = TriggerEntry("1", Clock.System.now(), whatHappened = words.joinToString(" "))
        AndroidPdfExporter(compose.activity).exportAndShare(listOf(entry))
        val pdf = File(compose.activity.cacheDir, "pdfs/FeelVsReal.pdf").readBytes()
        Loader.loadPDF(pdf).use {
            assertTrue(it.numberOfPages > 1)
            // Keeping only tokens that start with a lower-case w drops the heading and label;
            // equal lists prove each word comes out once and in order across page breaks.
            assertEquals(words, PDFTextStripper().getText(it).split(Regex("\\s+")).filter { w -> w.startsWith("w") })
        }
    }

    @Test
    fun previewComposesAppWithItsDefaultExporter() {
        // Replaces the Activity's content with the preview, which uses App's default exporter.
        compose.runOnUiThread { compose.activity.setContent { AppAndroidPreview() } }
        text("Enter PIN").assertExists()
    }
}
