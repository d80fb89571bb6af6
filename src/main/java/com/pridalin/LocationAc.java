/*
 * Finds the device's location and hands it back as the activity result. locate, called on create
 * and by the refresh button, checks permission, shows the newest last-known fix from the enabled
 * providers and asks each of them for updates. The first update goes through onLocationChanged,
 * replaces what is shown and stops the updates. show keeps the fix, writes the coordinates, looks
 * up one address line and draws the preview. The send button returns found and picture and
 * finishes.
 */
package com.pridalin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.CV.SM;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's location and returns it to the chat (MessageActivity request 76):
 * "address" is "latitude`longitude", which the chat row opens as a geo: link, and "myFilename" a
 * small Base64 preview picture of the spot, shown in the row.
 */
public class LocationAc extends AppCompatActivity implements LocationListener {
    SM session;
    LocationManager manager;
    /**
     * found and picture are set together in show, so picture is drawn whenever send finds a
     * location.
     */
    Location found;
    Bitmap picture;
    TextView coords, address;
    ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_ac);
        session = new SM(this);
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        coords = findViewById(R.id.loc_coords);
        address = findViewById(R.id.loc_address);
        preview = findViewById(R.id.loc_preview);
        findViewById(R.id.loc_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate();
            }
        });
        findViewById(R.id.loc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (found == null) {
                    session.showToast("No location yet");
                    return;
                }
                Intent data = new Intent();
                // The coordinates are joined with a backtick at full double precision, e.g.
                // "12.345678`-56.789".
                data.putExtra("address", found.getLatitude() + "`" + found.getLongitude());
                data.putExtra("myFilename", session.BitMapToStrg(picture));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        locate();
    }

    private void locate() {
        // Either the fine or the coarse grant is enough. With neither, both are requested and
        // locate runs again from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        try {
            // Only enabled providers are listed. With none, no listener is registered and the user
            // is asked to turn location on.
            List<String> providers = manager.getProviders(true);
            if (providers.isEmpty()) {
                coords.setText("Turn on location to share it");
                return;
            }
            Location best = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                // The fix with the latest time wins, so an older GPS fix gives way to a newer
                // network fix.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                // Zero minimum time and distance, so the first fix a provider delivers triggers
                // onLocationChanged.
                manager.requestLocationUpdates(provider, 0, 0, this);
            }
            if (best != null) {
                show(best);
            } else {
                coords.setText("Finding your location…");
            }
        } catch (SecurityException e) {
            coords.setText("Location permission needed");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        // Any single grant counts, matching the either-permission rule in locate. An empty result,
        // as from a dismissed dialog, counts as denied.
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            locate();
        } else {
            coords.setText("Location permission needed");
        }
    }

    private void show(Location location) {
        found = location;
        // Locale.US keeps a dot as the decimal separator in every locale, with five decimals:
        // 12.345678 becomes "12.34568".
        String where = String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
        coords.setText(where);
        // The old address is cleared first, so a failed lookup leaves it blank instead of showing
        // the previous place.
        address.setText("");
        try {
            List<Address> places = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getMaxAddressLineIndex is -1 when the result has no lines, which would make
            // getAddressLine(0) unusable.
            if (places != null && !places.isEmpty() && places.get(0).getMaxAddressLineIndex() >= 0) {
                address.setText(places.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            // Geocoder errors are only logged; the coordinates and preview are still shown.
            session.showLog("no address " + e.getMessage());
        }
        picture = drawPreview(where);
        preview.setImageBitmap(picture);
    }

    /** A plain map-like card: a grid, a pin in the middle and the coordinates. */
    private Bitmap drawPreview(String where) {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(214, 234, 205));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        // White grid lines at 40, 100, 160 and 220 in both directions. Only 40 and 100 fall inside
        // the card's 160-pixel height for the horizontal ones.
        for (int i = 40; i < 240; i += 60) {
            canvas.drawLine(i, 0, i, 160, paint);
            canvas.drawLine(0, i, 240, i, paint);
        }
        paint.setColor(Color.rgb(219, 68, 55));
        // The pin is a red disc of radius 14 with a white dot of radius 5, centred at (120, 70).
        canvas.drawCircle(120, 70, 14, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(120, 70, 5, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16);
        paint.setTextAlign(Paint.Align.CENTER);
        // The coordinates are centred horizontally, with their baseline 15 pixels above the bottom
        // edge.
        canvas.drawText(where, 120, 145, paint);
        return bitmap;
    }

    @Override
    public void onLocationChanged(Location location) {
        show(location);
        // Updates stop after the first fix so the shown spot stays put. The refresh button
        // registers them again.
        manager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Stops location callbacks reaching the activity after it is destroyed.
        manager.removeUpdates(this);
        super.onDestroy();
    }
}
