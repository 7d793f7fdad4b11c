/*
 * Renders a scrolling form of four text prompts and two action buttons under a top bar with a back
 * arrow. The screen keeps no state of its own: every field is read from the entry passed in, and
 * each edit hands the caller a copy of that entry with one field replaced. The caller must store
 * that copy and pass it back as entry, or typed text will not appear. Save, Cancel and the back
 * arrow only invoke their callbacks.
 */
package com.example.feelvsreal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

import com.example.feelvsreal.models.TriggerEntry

/**
 * Guided form for working through a trigger in the moment: the facts, the feeling,
 * the story the mind tells, and what is actually known. Each field edit is reported
 * through onUpdateEntry as an updated copy of the entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImmediateModeScreen(
    entry: TriggerEntry,
    onUpdateEntry: (TriggerEntry) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onExit: () -> Unit
) {
    // Scaffold supplies innerPadding sized to the top bar, and the body applies it before its own
    // 16dp margin so the first rows stay clear of the bar; verticalScroll lets the form scroll
    // when the prompts exceed the screen height.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Feel Vs Real") },
                navigationIcon = {
                    IconButton(onClick = onExit) {
                        // The description "Exit" is what accessibility services read for this
                        // icon-only button, which calls onExit rather than onCancel.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Exit"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The heading and subtitle share their own column so they sit 4dp apart, while the
            // outer 20dp spacing applies between this group and each prompt.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = "Take a breath.", style = MaterialTheme.typography.headlineSmall)
                Text(
                    text = "You may be feeling something real, but that does not mean every thought attached to it is accurate.",
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                    color = MaterialTheme.colorScheme.secondary
                )
            }

            // Each prompt reads one field of entry and sends entry.copy with only that field set,
            // so the other three fields carry over from the entry this composition received.
            PromptField(
                value = entry.whatHappened,
                onValueChange = { onUpdateEntry(entry.copy(whatHappened = it)) },
                label = "What happened?",
                placeholder = "Describe the event in plain language...",
                explainerTitle = "The Facts (Camera View)",
                explainerText = "Imagine a security camera recorded this. What would it see and hear?\n\n1. 'Boss sent a meeting invite titled Check-in for Friday at 4 PM.'\n2. 'I called my sister twice; she hasn't called back in 6 hours.'\n3. 'Partner looked at their phone while I was telling a story.'\n4. 'Received a review with 3 areas marked needs improvement.'\n5. 'A car cut me off in traffic and honked at me.'\n6. 'Friend canceled dinner plans 30 minutes before the start.'\n7. 'Saw a photo of my ex with someone new on social media.'\n8. 'No one replied to my specific question in the group chat.'\n9. 'Colleague corrected a mistake I made during a presentation.'\n10. 'Parents asked when I am getting a real job during dinner.'"
            )

            // This prompt's explainer lists sensations rather than thoughts, keeping
            // primaryEmotion apart from the story asked for next.
            PromptField(
                value = entry.primaryEmotion,
                onValueChange = { onUpdateEntry(entry.copy(primaryEmotion = it)) },
                label = "What are you feeling right now?",
                placeholder = "e.g. Anger, Sadness, Anxiety...",
                explainerTitle = "Naming the Layers",
                explainerText = "Emotions often come in layers. Try to find the core feeling.\n\n1. A sharp sting of rejection.\n2. A heavy, sinking feeling in my stomach (shame).\n3. A hot flash of anger in my face and chest.\n4. A hollow, empty feeling of being invisible.\n5. Tightness in my throat like I am going to cry.\n6. Racing heart and sweaty palms (anxiety).\n7. Numbness or a desire to just 'shut down.'\n8. A buzzing feeling of restlessness or wanting to run.\n9. The feeling of being 'small' or 'childlike.'\n10. Indignation\u2014a strong sense of 'this isn't fair!'"
            )

            // These ten examples interpret the same ten events as the first explainer, in the same
            // order; item 2 here reads the unreturned calls in item 2 there as a verdict on the
            // relationship.
            PromptField(
                value = entry.whatIFeel,
                onValueChange = { onUpdateEntry(entry.copy(whatIFeel = it)) },
                label = "What I Feel (The Story)",
                placeholder = "What is your mind telling you about this?",
                explainerTitle = "The Narrative",
                explainerText = "This is the 'story' your brain is creating to explain the discomfort.\n\n1. 'They are going to fire me; I'm a failure.'\n2. 'My sister doesn't value our relationship anymore.'\n3. 'My partner is bored with me and doesn't care.'\n4. 'I will never be good enough at this job.'\n5. 'People are out to get me; I can't trust anyone.'\n6. 'I am always the one who gets left behind.'\n7. 'My ex is happier now that I am gone.'\n8. 'I am annoying; that is why they aren't responding.'\n9. 'Everyone saw me fail; they think I am incompetent.'\n10. 'My parents will never be truly proud of me.'"
            )

            // Example n restates event n from the facts list without the inference, so item 4
            // keeps the 3 areas for growth but adds the 7 positives the story left out.
            PromptField(
                value = entry.whatIsReal,
                onValueChange = { onUpdateEntry(entry.copy(whatIsReal = it)) },
                label = "What Is Real (The Facts)",
                placeholder = "What are the objective facts?",
                explainerTitle = "The Evidence",
                explainerText = "Strip away the 'maybe' and the 'probably.' What is known?\n\n1. 'I have a meeting scheduled. I don't know the agenda.'\n2. 'My sister is busy; she hasn't replied yet.'\n3. 'Partner looked at their phone; could be an urgent alert.'\n4. 'The review had 7 positives and 3 areas for growth.'\n5. 'The driver doesn't know me; their driving isn't personal.'\n6. 'Friend's text said emergency at work; I don't have details.'\n7. 'A photo shows two people; it doesn't define their relationship.'\n8. 'The chat moved quickly; my question likely got buried.'\n9. 'The correction was accurate; the team moved on quickly.'\n10. 'Parents expressed an opinion based on their own fears.'"
            )

            // Both buttons take weight(1f), so after the 8dp gap they split the row evenly; in a
            // row 360dp wide each gets (360 − 8) / 2 = 176dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Edits already sent through onUpdateEntry are not undone here, so discarding them
                // is up to the caller.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(text = "Cancel")
                }
                // onSave takes no argument, so the caller must save the entry it last received
                // from onUpdateEntry.
                Button(
                    onClick = onSave,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(text = "Save Entry")
                }
            }

            // This reminder sits below the buttons, so on short screens it is reached only by
            // scrolling.
            Text(
                text = "You do not have to respond from the first version of the story.",
                style = MaterialTheme.typography.bodySmall,
                fontStyle = FontStyle.Italic,
                color = MaterialTheme.colorScheme.outline
            )
        }
    }
}
