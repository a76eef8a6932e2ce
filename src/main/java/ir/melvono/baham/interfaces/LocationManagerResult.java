package ir.melvono.baham.interfaces;

import android.location.Location;

/** Result of the location dialog: a location with its city name, or cancel. */
public interface LocationManagerResult {
    void onCancel();

    void onResult(Location location, String cityName);
}
