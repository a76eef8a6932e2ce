package ir.melvono.baham.enums;

/** Style of an mToast message. */
public enum ToastType {
    Alert, Info, Success
}
