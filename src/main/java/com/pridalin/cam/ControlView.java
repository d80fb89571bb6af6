/*
 * One row of CameraActivity's controls sheet: the control's title above a spinner of choices.
 * Choices stay disabled until onCameraOpened hands over the CameraView. A new choice is offered
 * to the Callback first, and applied to the camera view's layout only when the Callback agrees.
 */
package com.pridalin.cam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.pridalin.R;

import java.util.ArrayList;

public class ControlView extends LinearLayout {

    /**
     * Asked before a choice is applied. Returning false puts the spinner back on the entry for the
     * camera's current size and leaves the layout untouched.
     */
    public interface Callback {
        boolean onValueChanged(Control control, Object value, String name);
    }

    private final Control control;
    private final Callback callback;
    private final Spinner spinner;
    /**
     * Parallel lists: spinner position i shows names[i] and applies values[i]. Entries 0 and 1
     * hold the negative layout constants; the rest are pixel sizes.
     */
    private final ArrayList<Integer> values = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private CameraView camera;

    public ControlView(Context context, Control control, Callback callback) {
        super(context);
        this.control = control;
        this.callback = callback;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.control_view, this);
        ((TextView) findViewById(R.id.title)).setText(control.getTitle());

        values.add(ViewGroup.LayoutParams.MATCH_PARENT);
        names.add("match parent");
        values.add(ViewGroup.LayoutParams.WRAP_CONTENT);
        names.add("wrap content");
        // Sizes are offered in dp but stored in pixels: at density 2.0, the 300dp entry stores
        // 600.
        float density = context.getResources().getDisplayMetrics().density;
        for (int dp = 100; dp <= 500; dp += 100) {
            values.add((int) (dp * density));
            names.add(dp + "dp");
        }

        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_text, names));
        // Kept disabled until onCameraOpened, because choose cannot read or change a layout
        // without a camera.
        spinner.setEnabled(false);
        ViewGroup content = findViewById(R.id.content);
        content.addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onCameraOpened(CameraView camera) {
        this.camera = camera;
        // Shows the camera's present width or height. A size that matches no entry, such as a
        // pixel size not in the list, leaves the spinner where it was.
        int index = values.indexOf(currentValue());
        if (index >= 0) {
            spinner.setSelection(index);
        }
        spinner.setEnabled(true);
    }

    private int currentValue() {
        ViewGroup.LayoutParams lp = camera.getLayoutParams();
        return control == Control.WIDTH ? lp.width : lp.height;
    }

    private void choose(int position) {
        // A selection reported before onCameraOpened is ignored, because there is no layout to
        // change yet.
        if (camera == null) {
            return;
        }
        int value = values.get(position);
        // Re-picking the size the layout already has does nothing. This also absorbs the listener
        // call that setSelection triggers in onCameraOpened and in the revert below.
        if (value == currentValue()) {
            return;
        }
        if (!callback.onValueChanged(control, value, names.get(position))) {
            // A refused choice sends the spinner back to the entry for the size still applied.
            int index = values.indexOf(currentValue());
            if (index >= 0) {
                spinner.setSelection(index);
            }
            return;
        }
        // The existing LayoutParams are changed and set back, so the camera view is laid out again
        // at the new size.
        ViewGroup.LayoutParams lp = camera.getLayoutParams();
        if (control == Control.WIDTH) {
            lp.width = value;
        } else {
            lp.height = value;
        }
        camera.setLayoutParams(lp);
    }
}
