/*
 * Shows a full-screen PIN prompt that either sets a first PIN or checks an entered one, depending
 * on hasPin. Entry state lives in two remembered values: the digits typed so far and a flag for
 * the last refusal. The button hands the PIN to onSetPin or verifyPin. The screen itself reacts
 * only to a refused check; anything after a successful check or a set is up to the caller.
 */
package com.caldador.ui.lock

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.caldador.R

/**
 * Asks for the PIN, or for a new one when none is set. A refused PIN clears the field and shows
 * pin_wrong until the next keystroke.
 */
@Composable
fun PinLockScreen(
    hasPin: Boolean,
    verifyPin: (String) -> Boolean,
    onSetPin: (String) -> Unit,
) {
    // Lives only while this screen stays in composition; leaving it drops the typed digits.
    var pin by remember { mutableStateOf("") }
    // True only between a refused check and the next edit of the field.
    var wrong by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
        Text(
            text = stringResource(if (hasPin) R.string.enter_pin else R.string.set_pin),
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(top = 16.dp),
        )
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter(Char::isDigit); wrong = false },
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            label = { Text(stringResource(R.string.pin_hint)) },
            supportingText = if (wrong) {
                { Text(stringResource(R.string.pin_wrong)) }
            } else null,
            isError = wrong,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
        )
        Button(
            onClick = {
                if (!hasPin) {
                    // With no PIN set yet, the typed value goes straight to onSetPin and the field
                    // is not cleared.
                    onSetPin(pin)
                } else if (!verifyPin(pin)) {
                    // Only a refused check changes local state. The field empties, which also
                    // disables the button until a digit is typed again.
                    wrong = true
                    pin = ""
                }
            },
            enabled = pin.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) {
            // Uses the same hasPin switch as the heading, so the heading and button always agree
            // on setting or unlocking.
            Text(stringResource(if (hasPin) R.string.unlock else R.string.set_pin))
        }
    }
}
