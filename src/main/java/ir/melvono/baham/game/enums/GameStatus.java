/*
 * These are game states. QuizZoneInfo maps a missing status to NULL.
 */
package ir.melvono.baham.game.enums;

public enum GameStatus {waiting1, waiting2, finished, NULL, WaitForPlayer, PlayerWaiteForMe, creating}
