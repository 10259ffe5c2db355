package com.dravovio.life3.Utils;

/**
 * Declared final so it cannot be subclassed; it holds no members.
 */
public final class Constants {
}
