/*
 * Receives each match as "FIELD=value", for example "HARDWARE=ranchu".
 */
package com.daldara.game.sdk.util.emulator;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
