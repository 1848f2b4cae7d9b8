package com.fenvabex.jni;

/**
 * The ad chances the engine reports, in the engine's numbering (0, 1, 2).
 */
public enum ChartboostLevel {
    LEVEL_PICTURE,
    LEVEL_RESUME,
    LEVEL_LOADING_OUT_GAME
}
