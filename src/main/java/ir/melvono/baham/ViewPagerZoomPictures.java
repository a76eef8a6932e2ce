package ir.melvono.baham;

import android.os.Bundle;

import java.util.ArrayList;

import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.classes.ZoomObject;
import ir.melvono.baham.enums.Prefix;
import ir.melvono.baham.enums.SourceImageLoader;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.tools.ZoomActivity;

/**
 * The full-screen gallery of Public_Data.MyPictures (filled by the caller just before it starts
 * this screen), opened at extra "position". A name that is not a URL is a file under extra
 * "BaseURL" (a thumbnail folder ending in "tn_"); the big picture is the name without "tn_".
 * Paging, zoom and the save/share/wallpaper menu are ZoomActivity's.
 */
public class ViewPagerZoomPictures extends ZoomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String baseUrl = getIntent().getStringExtra("BaseURL");
        ArrayList<Picture> pictures = new ArrayList<>();
        for (Picture p : Public_Data.MyPictures) {
            String name = p.getName();
            if (!name.startsWith("http") && baseUrl != null)
                name = baseUrl + name;
            pictures.add(new Picture(name));
        }
        getIntent().putExtra("Data", new ZoomObject(pictures, getIntent().getIntExtra("position", 0),
                Prefix.tn_, false, SourceImageLoader.Picasso));
        super.onCreate(savedInstanceState);
    }
}
