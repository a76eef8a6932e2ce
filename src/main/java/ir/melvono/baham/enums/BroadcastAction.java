package ir.melvono.baham.enums;

/** Local broadcast actions, sent as toString(). */
public enum BroadcastAction {
    RefreshProfile
}
