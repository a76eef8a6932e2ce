// Stand-in for vn.tungdx.mediapicker.MediaOptions (the MediaPicker library), which no package
// registry serves: what the framework picker started by MediaPickerActivity.open should offer.
package vn.tungdx.mediapicker;

import java.util.List;

public class MediaOptions {
    private final boolean multiple;
    private final String mimeType;

    private MediaOptions(Builder builder) {
        multiple = builder.multiple;
        mimeType = builder.mimeType;
    }

    public boolean canSelectMultiple() {
        return multiple;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static class Builder {
        private boolean multiple;
        private String mimeType = "*/*";

        public Builder canSelectMultiPhoto(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public Builder selectPhoto() {
            mimeType = "image/*";
            return this;
        }

        /**
         * The framework picker cannot show an earlier selection as checked, so the list is not
         * passed on; the result holds what the user picks this time.
         */
        public Builder setMediaListSelected(List<MediaItem> selected) {
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
