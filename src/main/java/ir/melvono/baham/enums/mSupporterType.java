package ir.melvono.baham.enums;

/** Support roles; stored and read back by name (ShareData "SupporterType"). */
public enum mSupporterType {
    Normal, Supervisor, Technical
}
