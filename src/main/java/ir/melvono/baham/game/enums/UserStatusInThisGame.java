/*
 * Four states of a user's participation in one game.
 */
package ir.melvono.baham.game.enums;

public enum UserStatusInThisGame {Waiting, Error, Joined, Created}
