package ir.melvono.baham.enums;

/** The tabs of the private-chat screen. */
public enum PVActiveTab {
    PV, Contact
}
