/*
 * Shows a grid of the device's images, plus videos when enabled, grouped into folders. In
 * multi-select mode the user chooses up to a maximum; otherwise a tap previews one image. The
 * result goes back to the host activity. onActivityCreated starts loader 0 after onViewCreated has
 * built the grid and folder adapters that loaderCallbacks fills. FolderItemClickListener and the
 * folder popup work on the same package-visible fields. selectedPaths holds the chosen paths and
 * is reapplied whenever grid data is replaced. A system gallery pick (request 120) is turned into
 * a file path and sent to the preview screen, whose result (request 0) finishes the activity.
 */
package com.syledor.tapatalkpro.photo_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.photo_selector.adapter.FolderAdapter;
import com.syledor.tapatalkpro.photo_selector.adapter.ImageGridAdapter;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.photo_selector.loader.ImageFolderLoader;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageSelectionFragment extends BaseFragment {

  /**
   * Paths of the chosen images, in the order they were added. toggleSelection caps the list at
   * getMaxSelectCount(), and onViewCreated can replace it with the default_list argument.
   */
  ArrayList<String> selectedPaths = new ArrayList<String>();
  private MenuItem sendMenuItem;
  private SelectionCallback callback;
  private View footerView;
  TextView categoryButton;
  ImageGridAdapter imageAdapter;
  FolderAdapter folderAdapter;
  /**
   * Built on the first tap of the category button and reused after that.
   */
  ListPopupWindow folderPopup;
  GridView gridView;
  /**
   * Set in onActivityCreated. The loader callbacks, result handling and popup all assume that step
   * has run.
   */
  androidx.fragment.app.FragmentActivity hostActivity;
  /**
   * Null until shouldShowVideo() first reads the arguments, then cached for later calls.
   */
  private Boolean showVideo = null;
  private File tempFile;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Dismiss the folder popup before the screen rotates.
    if (folderPopup != null && folderPopup.isShowing()) {
      folderPopup.dismiss();
    }

    super.onConfigurationChanged(newConfig);
  }

  /**
   * The host activity must implement this, because onAttach casts it. Grid selections,
   * deselections and previews are reported through it.
   */
  public interface SelectionCallback {
    void onImageSelected(String path);

    void onImagePreview(String path);

    void onImageDeselected(String path);
  }

  /** 异步加载图片和文件夹 */
  androidx.loader.app.LoaderManager.LoaderCallbacks<HashMap<String, ArrayList>> loaderCallbacks =
      new androidx.loader.app.LoaderManager.LoaderCallbacks<HashMap<String, ArrayList>>() {
        @Override
        public Loader<HashMap<String, ArrayList>> onCreateLoader(int id, Bundle args) {
          // Ids 0 and 1 build the same loader; any other id returns null.
          if (id == 0) {
            return new ImageFolderLoader(hostActivity, shouldShowVideo());
          } else if (id == 1) {
            return new ImageFolderLoader(hostActivity, shouldShowVideo());
          }

          return null;
        }

        @Override
        public void onLoadFinished(
            Loader<HashMap<String, ArrayList>> loader, HashMap<String, ArrayList> map) {
          // A null result keeps whatever the grid and folder list already show.
          if (map == null) {
            return;
          }

          // The loader's map carries the full media list under images and the folder list under
          // folders.
          ArrayList images = map.get("images");
          imageAdapter.setData(images);
          // Reapplies the current selection to the freshly set list.
          if (selectedPaths != null && selectedPaths.size() > 0) {
            imageAdapter.setDefaultSelected(selectedPaths);
          }
          ArrayList folders = map.get("folders");
          folderAdapter.setData(folders);
        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, ArrayList>> loader) {}
      };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 0 is the preview screen; request 120 is the system picker started from the menu.
    if (requestCode == 0) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        Image image = (Image) data.getSerializableExtra("image");
        Intent intent = new Intent();
        // In multi-select mode the previewed image is wrapped in a one-element list under
        // multi_selected_images, the key the send button also uses. In other modes it is returned
        // alone under image.
        if (getSelectCountMode() == 1) {
          ArrayList<Image> images = new ArrayList<Image>();
          if (image != null) {
            images.add(image);
          }
          intent.putExtra("multi_selected_images", images);
        } else {
          intent.putExtra("image", image);
        }
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
      }
    } else if (requestCode == 120) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        Uri uri = data.getData();
        String path = "";
        String mineType = null;
        if (uri != null) {
          Cursor cursor = null;
          try {
            // Items from this photos provider host are copied into the app's files directory and
            // the copy's path is used. The file is named from the URI text after its last slash
            // plus .png.
            if (uri.getHost() != null
                && uri.getHost().equals("com.google.android.apps.photos.contentprovider")) {
              String uriString = uri.toString();
              String uriLastSegment =
                  uriString.substring(uriString.lastIndexOf("/"), uriString.length());
              File file = new File(hostActivity.getFilesDir().getAbsolutePath(), uriLastSegment + ".png");

              InputStream inputStream = null;
              OutputStream outputStream = null;
              try {
                file.createNewFile();
                inputStream = hostActivity.getContentResolver().openInputStream(uri);
                outputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns 0 or -1.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                  outputStream.write(buffer, 0, bytesRead);
                }
              } finally {
                inputStream.close();
                outputStream.close();
              }
              path = Uri.fromFile(file).toString();

              if (path.indexOf("file://") > -1) {
                path = path.replace("file://", "");
              } else if(path.indexOf("content://") > -1) {
                Cursor contentCursor = hostActivity.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.MIME_TYPE },
                        null, null, null);
                int column_index;
                int column_mine_type;
                column_index = contentCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                column_mine_type = contentCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                if (contentCursor.moveToFirst()) {
                  path = contentCursor.getString(column_index);
                  mineType = contentCursor.getString(column_mine_type);
                }
              }
            } else {
              // Before API 19 the picker URI itself is queried for its DATA and MIME type columns.
              if (Build.VERSION.SDK_INT < 19) {
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
                cursor =
                        new CursorLoader(hostActivity, uri, projection, null, null, null).loadInBackground();
                if (cursor != null) {
                  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                  int column_mine_type = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                  if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                    mineType = cursor.getString(column_mine_type);
                  }
                }
                if (cursor != null && !cursor.isClosed()) {
                  cursor.close();
                }
              } else {
                // From API 19 the URI is read as a document URI. The text after the first colon of
                // its id is looked up as _ID in the external images table, for example image:42
                // gives 42.
                String wholeID = DocumentsContract.getDocumentId(uri);
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor =
                    hostActivity
                        .getContentResolver()
                        .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column,
                            sel,
                            new String[] {id},
                            null);
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int column_mine_type =
                    cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                if (cursor.moveToFirst()) {
                  path = cursor.getString(columnIndex);
                  mineType = cursor.getString(column_mine_type);
                }
                cursor.close();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            // Any failure above lands here, for example getDocumentId rejecting a non-document URI
            // or an id without a colon. The cursor is closed and the URI itself is queried for
            // DATA and MIME type as a last attempt.
            if (cursor != null) {
              try {
                  if (!cursor.isClosed()) {
                      cursor.close();
                  }
              } catch (Exception exception) {
                  exception.printStackTrace();
              }
          }
            String[] column = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
            CursorLoader cursorLoader = new CursorLoader(hostActivity, uri, column, null, null, null);
            try {
                cursor = cursorLoader.loadInBackground();
                if (cursor != null) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int typeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(index);
                        mineType = cursor.getString(typeIndex);
                    }
                    cursor.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                 if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                    }
                }
            }

          }
        }

        if (StringUtils.isEmpty((CharSequence) path)
            && uri != null
            && StringUtils.notEmpty(uri.toString())
            && uri.toString().startsWith("file://")) {
          path = uri.getPath();
        }

        // Without a path nothing can be previewed, so the user is told no file was chosen and the
        // method stops.
        if (StringUtils.isEmpty((CharSequence) path)) {
          Toast.makeText(hostActivity, getString(R.string.uploadattchment_nofileselection), Toast.LENGTH_SHORT).show();
          return;
        }

        final Image image = new Image();
        image.setMimeType(mineType);
        image.setPath(path);
        image.setLoadPath("file://" + path);
        // The preview returns with request code 0, which is handled at the top of this method.
        PreviewImageActivity.start(this, image, 0);
      }
    }
  }

  /**
   * Mode 1 toggles the image's path in selectedPaths, informs the callback and toggles it in the
   * adapter. An add is refused once the count equals the maximum: with a maximum of 9 and 9
   * chosen, a tenth tap returns before the adapter is touched. Mode 0 only asks the callback to
   * preview.
   */
  private void toggleSelection(Image image, int mode) {
    if (image == null) {
      return;
    }
    if (mode == 1) {
      if (selectedPaths.contains(image.getPath())) {
        selectedPaths.remove(image.getPath());
        if (callback != null) {
          callback.onImageDeselected(image.getPath());
        }
      } else {
        if (getMaxSelectCount() == selectedPaths.size()) {
          return;
        }
        selectedPaths.add(image.getPath());
        if (callback != null) {
          callback.onImageSelected(image.getPath());
        }
      }

      imageAdapter.select(image);
    } else if (mode == 0) {
      if (callback != null) {
        callback.onImagePreview(image.getPath());
      }
    }

  }

  /**
   * Without arguments up to 9 may be chosen. With arguments but no max_select_count key,
   * Bundle.getInt returns 0.
   */
  private int getMaxSelectCount() {
      if (getArguments() == null) return 9;
      return getArguments().getInt("max_select_count");
  }

    /**
     * Mode 1 is multi-select and is the default without arguments. Any other value, including 0
     * from a missing key, drops the send button and the check-mark indicator, and check-mark taps
     * ask for a preview instead.
     */
    private int getSelectCountMode() {
        if (getArguments() == null) return 1;
        return getArguments().getInt("select_count_mode");
    }

  /**
   * For example, three of nine chosen gives the send label followed by (3/9).
   */
  private void updateSendButtonTitle() {
    if (sendMenuItem != null) {
      sendMenuItem.setTitle(
          getString(R.string.conversation_send_button)
              + "("
              + selectedPaths.size()
              + "/"
              + getMaxSelectCount()
              + ")");
    }
  }

  /** @return 是否显示照相机 */
  final boolean shouldShowCamera() {
      // The camera cell shows both when there are no arguments and when the show_camera key is
      // missing.
      if (getArguments() == null) return true;
      return getArguments().getBoolean("show_camera", true);
  }

  /**
   * The defaults differ: with no arguments videos are shown, but with arguments lacking show_video
   * they are not.
   */
  private boolean shouldShowVideo() {
    if (showVideo == null) {
      if (getArguments() == null) showVideo = true;
      else showVideo = getArguments().getBoolean("show_video", false);
    }
    return showVideo;
  }

  @Override
  public void applyThemeBackground(Context context) {
      if (getView() != null && getActivity() != null) {
        getView().setBackgroundColor(getResources().getColor(R.color.background_gray_f0));
      }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader 0 starts only here, after onViewCreated has built both adapters that onLoadFinished
    // writes to.
    hostActivity = getActivity();
    hostActivity.getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    try {
      // 判断宿主 Activity 是否实现了 Callback 接口
      callback = (SelectionCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          "The Activity must implement MultiImageSelectorFragment.Callback interface...");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Item id 1 is the send action, added only in multi-select mode; id 0 opens the system
    // gallery. Both ids are handled in onOptionsItemSelected.
    if (getSelectCountMode() == 1) {
      sendMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.conversation_send_button);
      sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      updateSendButtonTitle();
    }
    menu.add(Menu.NONE, 0, Menu.NONE, R.string.using_sys_gallery)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.mis_fragment_multi_image, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Resumes the shared loader in case a fling left it paused.
    ImageCacheManager.getInstance().resume();
  }

  @Override
  public void onEvent(EventMessage event) {
    // After an image is edited, its original is removed from both the path list and the adapter's
    // selection. The send count is refreshed and loader 0 is restarted so the grid reloads from
    // storage.
    if ("eventname_edit_image".equalsIgnoreCase(event.getEventName())) {
      Image originImage = (Image) event.getData().get("origin_image");
      Image newImage = (Image) event.getData().get("edit_image");
      selectedPaths.remove(originImage.getPath());
      imageAdapter.getSelectedImages().remove(originImage);
      updateSendButtonTitle();
      hostActivity.getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 0:
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picker's result arrives as request 120. Videos are offered only when
        // shouldShowVideo() is true.
        String type = shouldShowVideo() ? "image/*,video/*" : "image/*";
        intent.setType(type);
        try {
            startActivityForResult(Intent.createChooser(intent, null), 120);
        } catch (Exception e) {
            Toast.makeText(hostActivity, getString(R.string.uploadattchment_nofileselection), Toast.LENGTH_SHORT).show();
        }
        break;
      case 1:
        // Sending with nothing selected is ignored.
        if (StringUtils.isEmpty(imageAdapter.getSelectedImages())) {
          return true;
        }
        Intent data = new Intent();
        // Returns the adapter's selected Image objects, not selectedPaths, under
        // multi_selected_images.
        data.putExtra(
            "multi_selected_images",
            (Serializable) imageAdapter.getSelectedImages());
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
        break;
      }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    ImageCacheManager.getInstance().resume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onViewStateRestored.
    outState.putSerializable("key_temp_file", tempFile);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final int selectCountMode = getSelectCountMode();

    // In multi-select mode a non-empty default_list argument replaces the initial selection. It
    // reaches the grid when the first load finishes.
    if (selectCountMode == 1 && getArguments() != null) {
      ArrayList<String> tmp = getArguments().getStringArrayList("default_list");
      if (tmp != null && tmp.size() > 0) {
        selectedPaths = tmp;
      }
    }

    footerView = view.findViewById(R.id.footer);
    categoryButton = (TextView) view.findViewById(R.id.category_btn);
    categoryButton.setText(R.string.mis_folder_all);
    categoryButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The popup is screen-wide and 0.5625 of the screen height; a 1920-pixel-tall screen
            // gives 1080. It anchors to the footer.
            if (folderPopup == null) {
              int[] screenSize = StringUtils.getScreenSize(hostActivity);
              final int screenWidth = screenSize[0];
              final int screenHeight = (int) (screenSize[1] * 0.5625f);

              folderPopup = new ListPopupWindow(hostActivity);
              folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
              folderPopup.setAdapter(folderAdapter);
              folderPopup.setContentWidth(screenWidth);
              folderPopup.setWidth(screenWidth);
              folderPopup.setHeight(screenHeight);
              folderPopup.setAnchorView(footerView);
              folderPopup.setModal(true);
              folderPopup.setOnItemClickListener(new FolderItemClickListener(ImageSelectionFragment.this));
            }

            if (folderPopup.isShowing()) {
              folderPopup.dismiss();
            } else {
              folderPopup.show();
              // Scrolls the list to one row above the selected folder: selected folder 4 shows
              // from row 3, and row 0 stays 0.
              int index = folderAdapter.getSelectIndex();
              if (index != 0) {
                index--;
              }

              folderPopup.getListView().setSelection(index);
            }
          }
        });

    gridView = (GridView) view.findViewById(R.id.grid);
    // Created here so it exists before onActivityCreated starts the loader that fills it.
    imageAdapter = new ImageGridAdapter(getActivity(), shouldShowCamera(), 3, gridView);
    imageAdapter.showSelectIndicator(selectCountMode == 1);
    gridView.setAdapter(imageAdapter);

    gridView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // A tap whose view id is the check mark toggles selection; any other tap opens the
            // preview with request code 0.
            if (v.getId() == R.id.checkmark) {
              Image image = (Image) parent.getAdapter().getItem(position);
              toggleSelection(image, selectCountMode);
              // Rebinds only the tapped cell. The child index is the adapter position minus the
              // first visible position: position 25 with 21 first visible is child 4.
              imageAdapter.getView(position, parent.getChildAt(position - gridView.getFirstVisiblePosition()), parent);
              updateSendButtonTitle();
            } else {
              PreviewImageActivity.start(ImageSelectionFragment.this, imageAdapter.getItem(position), 0);
            }
          }
        });
    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading pauses during a fling and resumes in every other scroll state.
            if (scrollState == SCROLL_STATE_FLING) {
              ImageCacheManager.getInstance().pause();
            } else {
              ImageCacheManager.getInstance().resume();
            }
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

    // Must exist before the popup is first opened and before the loader delivers folders.
    folderAdapter = new FolderAdapter(getActivity());
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      // Restores the file saved in onSaveInstanceState.
      tempFile = (File) savedInstanceState.getSerializable("key_temp_file");
    }
  }
}
