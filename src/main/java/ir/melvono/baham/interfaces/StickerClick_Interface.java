package ir.melvono.baham.interfaces;

/** A sticker was picked; its code is handed on. */
public interface StickerClick_Interface {
    void OnStickerClick(String stickerCode);
}
