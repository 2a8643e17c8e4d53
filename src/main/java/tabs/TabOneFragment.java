/*
 * onCreateView parses the catalog once. Each onResume rebuilds items and the adapter rows from
 * that catalog, keeping only what shows() accepts, so items.get(position) matches the tapped row.
 * open() copies a missing wallpaper's assets into its folder on the main thread, then starts
 * SetActivity with the item. If the copy fails, the folder is deleted and nothing opens.
 */
package tabs;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import norvenor.free.live.wallpapers.pro.R;
import norvenor.free.live.wallpapers.pro.SetActivity;
import norvenor.free.live.wallpapers.pro.data.CatalogItem;

import utils.FileUtils;

/**
 * Lists the catalog that ships in assets/catalog.json, again on each resume. A tap puts the
 * wallpaper's layers from assets/wallpapers/<id>/ into its wallpaper folder, unless they are
 * there already, and opens SetActivity with the item.
 */
public class TabOneFragment extends Fragment {

    /**
     * The shown items in row order, which the click listener indexes by position.
     */
    private final List<CatalogItem> items = new ArrayList<>();
    private List<CatalogItem> catalog;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        catalog = readCatalog();
        listView = (ListView) inflater.inflate(R.layout.fragment_tab, container, false);
        listView.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a subclass's filter sees folders made since the last visit.
        items.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        for (CatalogItem item : catalog) {
            if (shows(item)) {
                items.add(item);
                Map<String, String> row = new HashMap<>();
                row.put("title", item.getTitle());
                row.put("author", item.getAuthor());
                rows.add(row);
            }
        }
        // The rows map title to text1 and author to text2 of the two-line list item.
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "author"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Whether this tab lists the item: this one lists the whole catalog.
     */
    protected boolean shows(CatalogItem item) {
        return true;
    }

    /**
     * A missing or malformed file, or an entry without id, title or author, is printed and ends
     * the read, keeping the entries parsed before it. site may be absent and then becomes an empty
     * string.
     */
    private List<CatalogItem> readCatalog() {
        List<CatalogItem> catalog = new ArrayList<>();
        try (InputStream in = requireContext().getAssets().open("catalog.json")) {
            // The \A delimiter matches only the start of the input, so next() returns the whole
            // file as one string.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                catalog.add(new CatalogItem(entry.getString("id"), entry.getString("title"),
                        entry.getString("author"), entry.optString("site")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return catalog;
    }

    private void open(CatalogItem item) {
        File dir = FileUtils.getWallpaperDir(item.getId(), requireContext());
        // An existing folder counts as downloaded and is never copied again.
        if (!dir.exists()) {
            try {
                download(item.getId(), dir);
            } catch (IOException e) {
                // A partial folder would pass for a download, so nothing of it is kept.
                FileUtils.delete(dir);
                return;
            }
        }
        startActivity(new Intent(getContext(), SetActivity.class).putExtra("item", item));
    }

    private void download(String id, File dir) throws IOException {
        AssetManager assets = requireContext().getAssets();
        String folder = "wallpapers/" + id;
        dir.mkdirs();
        // Lists the names directly under the asset folder and copies each file under the same
        // name.
        for (String name : assets.list(folder)) {
            try (InputStream in = assets.open(folder + "/" + name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end; each write passes on exactly the bytes just read.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
        }
    }
}
