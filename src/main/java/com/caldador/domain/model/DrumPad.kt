/*
 * Drum-machine channels: six preset pads name a sample asset file, while five custom pads carry
 * null and so report isCustom.
 */
package com.caldador.domain.model

/**
 * Канал бит-машины. Пады без [assetName] — пользовательские.
 */
enum class DrumPad(val assetName: String?) {
    KICK("kick.wav"),
    KICK_808("kick_808.wav"),
    SNARE("snare.wav"),
    HAT_CLOSED("hat_closed.wav"),
    HAT_OPEN("hat_open.wav"),
    CLAP("clap.wav"),
    CUSTOM_1(null),
    CUSTOM_2(null),
    CUSTOM_3(null),
    CUSTOM_4(null),
    CUSTOM_5(null);

    val isCustom: Boolean get() = assetName == null
}
