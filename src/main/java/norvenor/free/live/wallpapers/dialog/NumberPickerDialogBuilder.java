/*
 * Sets a NumberPicker limited to 0–100 as the dialog's view. setValue and getValue pass straight
 * through to it, so a button listener can read the chosen number.
 */
package norvenor.free.live.wallpapers.dialog;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog builder whose view is a number picker from 0 to 100.
 */
public class NumberPickerDialogBuilder extends AlertDialog.Builder {

    private final NumberPicker numberPicker;

    public NumberPickerDialogBuilder(Context context) {
        super(context);
        numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(100);
        setView(numberPicker);
    }

    public NumberPickerDialogBuilder setValue(int value) {
        numberPicker.setValue(value);
        return this;
    }

    /**
     * The number the user has scrolled to so far.
     */
    public int getValue() {
        return numberPicker.getValue();
    }
}
