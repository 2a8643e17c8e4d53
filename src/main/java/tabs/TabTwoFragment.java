/*
 * Reuses TabOneFragment's list and narrows only shows(), so a wallpaper copied since the last
 * visit appears on resume.
 */
package tabs;

import norvenor.free.live.wallpapers.pro.data.CatalogItem;

import utils.FileUtils;

/**
 * Lists the downloaded wallpapers: the catalog items whose wallpaper folder exists.
 */
public class TabTwoFragment extends TabOneFragment {

    @Override
    protected boolean shows(CatalogItem item) {
        return FileUtils.getWallpaperDir(item.getId(), requireContext()).isDirectory();
    }
}
