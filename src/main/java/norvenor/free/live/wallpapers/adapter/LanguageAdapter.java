/*
 * Uses the same row layout for each language string, both in the closed spinner and in its open
 * drop-down.
 */
package norvenor.free.live.wallpapers.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The language spinner's entries, each shown in the given row layout, in the drop-down too.
 */
public class LanguageAdapter extends ArrayAdapter<String> {

    public LanguageAdapter(Context context, int rowLayout, String[] items) {
        super(context, rowLayout, items);
        setDropDownViewResource(rowLayout);
    }
}
