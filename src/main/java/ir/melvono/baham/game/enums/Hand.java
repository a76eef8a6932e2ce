/*
 * Two-valued enum naming a left or right side.
 */
package ir.melvono.baham.game.enums;

public enum Hand {Left, Right}
