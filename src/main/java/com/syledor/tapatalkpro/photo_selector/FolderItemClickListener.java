/*
 * Handles a tap on a row of the folder popup. The tapped row is marked selected at once; after 100
 * ms the popup closes and the image grid is refilled through fields of the owning
 * ImageSelectionFragment. Position 0 restarts loader 0 to show all images and lets the camera cell
 * follow shouldShowCamera(). Any other position shows that folder's images, reapplies the current
 * selection and hides the camera cell.
 */
package com.syledor.tapatalkpro.photo_selector;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.syledor.tapatalkpro.photo_selector.bean.ImageFolder;
import com.tapatalk.kontrolkalemicomforum.R;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
  final ImageSelectionFragment outer;

  FolderItemClickListener(ImageSelectionFragment fragment) {
      outer = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    outer.folderAdapter.setSelectIndex(position);

    // 延迟更新数据
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                outer.folderPopup.dismiss();

                if (position == 0) {
                  outer.hostActivity.getSupportLoaderManager().restartLoader(0, null, outer.loaderCallbacks);
                  outer.categoryButton.setText(R.string.mis_folder_all);
                  if (outer.shouldShowCamera()) {
                    outer.imageAdapter.setShowCamera(true);
                  } else {
                    outer.imageAdapter.setShowCamera(false);
                  }
                } else {
                  // A null item leaves the grid contents as they were, but the camera cell is
                  // still hidden below.
                  ImageFolder folder = (ImageFolder) parent.getAdapter().getItem(position);
                  if (folder != null) {
                    outer.imageAdapter.setData(folder.images);
                    outer.categoryButton.setText(folder.name);
                    if (outer.selectedPaths != null && outer.selectedPaths.size() > 0) {
                      outer.imageAdapter.setDefaultSelected(outer.selectedPaths);
                    }
                  }
                  outer.imageAdapter.setShowCamera(false);
                }
                // Scrolls back to the top so the new contents start from their first cell.
                outer.gridView.smoothScrollToPosition(0);
              }
            },
            100L);
  }
}
