package ir.melvono.baham.interfaces;

/** A yes/no result handed back to a screen. */
public interface NotifyInterface {
    void Result(boolean result);
}
