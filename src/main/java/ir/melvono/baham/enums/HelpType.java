package ir.melvono.baham.enums;

/** The quiz helps a player can buy with coins. */
public enum HelpType {
    X2, Bomb, AddTime
}
