package ir.melvono.baham.enums;

/** The image library that loaded a picture, so the zoom screen can reuse its cache. */
public enum SourceImageLoader {
    Fresco, Picasso, Universal
}
