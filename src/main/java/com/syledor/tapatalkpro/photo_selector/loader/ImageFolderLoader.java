/*
 * Queries the external MediaStore files table on a background thread and returns a map with two
 * lists. "images" holds every row whose file exists and has a display name, newest first.
 * "folders" holds those images grouped by parent directory. The constructor flag chooses the
 * image-only or the image-plus-video selection. The result is cached in cachedResult and delivered
 * again on start. A content observer registered on the cursor triggers a reload when the data
 * changes, which is why the last cursor stays open in openCursor until a newer cursor or a reset
 * closes it.
 */
package com.syledor.tapatalkpro.photo_selector.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.photo_selector.bean.ImageFolder;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFolderLoader extends AsyncTaskLoader {
	
	/**
	 * loadInBackground reads columns by their position here: 0 is the path, 1 the display name, 2
	 * the date added and 3 the MIME type.
	 */
	public static final String[] PROJECTION = new String[] {
		
			MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME,
			MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID
		
		};
	
	/**
	 * Raw WHERE clause built from MediaStore constants; it is passed with no selection arguments.
	 */
	String selectionWithVideos = 
			
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
	
	String selectionImagesOnly = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

	/**
	 * Last delivered map, kept so onStartLoading can hand it back without a new query. It is
	 * cleared and dropped on reset.
	 */
	HashMap<String, ArrayList> cachedResult;
	
				//Controls whether the folders will be created with this loader or not
	private boolean skipFolders = false;
	
		   /**
		    * Registered on each non-empty cursor. A data change calls onContentChanged, which
		    * forces a load if the loader is started, or sets the flag that takeContentChanged
		    * later reads.
		    */
		   final Loader<HashMap<String, ArrayList>>.ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

	private boolean includeVideos;

	@Override
	public void deliverResult(Object result) {
		
		HashMap<String, ArrayList> preResult = (HashMap<String, ArrayList>) result;
		// A reset loader discards the result without caching it.
		if (isReset()) {
			
		        return;
		        
		    }
			cachedResult = preResult;
		
		// A stopped loader still caches the result, so the next onStartLoading can deliver it.
		if (isStarted()) {
			
		        super.deliverResult(preResult);
		        
		    }
		
	}
	
	@Override
	public HashMap<String, ArrayList> loadInBackground() {
		
		// The signal is created under the same lock cancelLoadInBackground takes. A cancel
		// therefore either finds the signal or has already made the check above return null.
		synchronized(this) {
			
			if (isLoadInBackgroundCanceled()) {
			     
				return null;
			    
			}
			    cancellationSignal = new CancellationSignal();
			
		}
		
		HashMap<String, ArrayList> allImagesTheFolderMaps = new HashMap<>();
		// folders is a field that is replaced on every run; the returned map holds this run's
		// list.
		folders = new ArrayList<ImageFolder>();
		try {
			
			Cursor cursor = null;	
			if (includeVideos) {
						
				// Both queries sort by date added, descending, so allImages and each folder's list
				// run newest first.
				cursor = ContentResolverCompat.query(
		                getContext().getContentResolver(), MediaStore.Files.getContentUri("external"), PROJECTION,
						selectionWithVideos,
		                null, PROJECTION[2] + " DESC", cancellationSignal);
				
			} else {

				cursor = ContentResolverCompat.query(
		                getContext().getContentResolver(), MediaStore.Files.getContentUri("external"), PROJECTION,
		                selectionImagesOnly,
		                null, PROJECTION[2] + " DESC", cancellationSignal);			}

	        try {
	        	
	        	// A null or empty cursor throws a RuntimeException that the catch below swallows,
	        	// so the method returns the empty map with neither key.
	        	if (null != cursor && cursor.getCount() > 0) {
	        		
	        		cursor.registerContentObserver(contentObserver);
	        		ArrayList<Image> allImages = new ArrayList<>();
	        		cursor.moveToFirst();
		        	do {
		        		
		        		String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
		        		String name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
		        		long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
		        		String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[3]));
		        		
		        		Image image = null;		        		
		        		boolean fileExists = false;
		        		// A row counts only if its path is non-empty and the file still exists. A
		        		// named row then becomes an Image; a nameless row is left out of both
		        		// lists.
		        		if (!StringUtils.isEmpty((CharSequence) path)) {
		        			
		        			fileExists = new File(path).exists();
		        			
		        		}
		        		
		        		if (fileExists) {
		        			
			        		if (!TextUtils.isEmpty(name)) {
			        			
			        			image = new Image(path, name, dateTime, mimeType);
			        			allImages.add(image);
			        			
			        		}
			        		if(!skipFolders && image != null){
			        			File imageFile = new File(path);
			        			File folderFile = imageFile.getParentFile();
			        			if (folderFile != null && folderFile.exists()) {
			        				
			        				String fp = folderFile.getAbsolutePath();
			        				ImageFolder f = null;
			        				if (folders != null) {
			        					
			        					// Linear search by absolute directory path. For example,
			        					// /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg both resolve
			        					// to /sdcard/DCIM and share one ImageFolder.
			        					for (ImageFolder folder : folders) {
			        						
			        						if (TextUtils.equals(folder.path, fp)) {
			        							
			        							f = folder;
			        							break;

			        						}
			        						
			        					}
			        					
			        				}
				        			if (f == null) {
				        				
				        				ImageFolder folder = new ImageFolder();
				        				folder.name = folderFile.getName();
				        				folder.path = fp;
				        				// The first image seen in a directory becomes its cover,
				        				// which, given the descending sort, is its newest.
				        				folder.cover = image;
				        				List<Image> imageList = new ArrayList<Image>();
				        				imageList.add(image);
				        				folder.images = imageList;
				        				folders.add(folder);
				        				
				        			} else {
				        				
				        				f.images.add(image);
				        				
				        			}
			        				
			        			}
			        		}
		        		}
		        		
		        	} while (cursor.moveToNext());
		        	
		        	synchronized (this) {
		        		// This cursor is kept open so its content observer stays registered; only
		        		// an earlier, different cursor is closed. The lock is needed because
		        		// onReset closes openCursor from the loader's calling thread.
		        		if (openCursor != null && openCursor != cursor) {
		        			openCursor.close();
		        		}
		        		openCursor = cursor;
		        	}
		        	allImagesTheFolderMaps.put("images", allImages);
		        	allImagesTheFolderMaps.put("folders", folders);	        		
	        		
	        	} else {
	        		
	        		throw new RuntimeException("No Pics or Folders");
	        		
	        	}
	        	
	        } catch (RuntimeException e) {
				
				// On this path the cursor is closed here instead of being kept in openCursor; an
				// exception thrown inside the row loop also ends up here.
				if (cursor != null && !cursor.isClosed()) {
				    
					cursor.close();
					
				}			
					
			}
			
		} finally {
			
		    synchronized (this) {
		    	
	            // Cleared in finally so cancelLoadInBackground cannot cancel the signal of a load
	            // that has already finished.
	            cancellationSignal = null;
	            
	        }
			
			
		}
		return allImagesTheFolderMaps;
		
	}
		
	private ArrayList<ImageFolder> folders = new ArrayList<ImageFolder>();

	@Override
	public void onCanceled(Object data) {
		
		// Data from a canceled load is emptied instead of being cached or delivered.
		HashMap<String, ArrayList> preResult = (HashMap<String, ArrayList>) data;
		if (null != preResult) {
			
			preResult.clear();
			
		}
		
	}

	@Override
	protected void onStartLoading() {
		
		// The cached map is delivered at once; a new load can still follow below if the content
		// changed in the meantime.
		if (null != cachedResult && !isReset()) {

	           cachedResult = cachedResult;
	            if (isStarted()) {
	            	
	                super.deliverResult(cachedResult);
	                
	            }
	        
		} 
		// Loads when nothing is cached, or when the observer flagged a change while the loader was
		// stopped.
		if (takeContentChanged() || cachedResult == null) {
			
	        forceLoad();
	        
	    }

	}
	
	public ImageFolderLoader(Context context, boolean includeVideos) {
		super(context);
		this.includeVideos = includeVideos;
	}
	
    CancellationSignal cancellationSignal;

    private Cursor openCursor;

    @Override public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            // Besides the base-class cancel, this aborts the running MediaStore query through its
            // signal.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }
	
	
	@Override
	protected void onReset() {
		
	    super.onReset();
	    
	    // Ensure the loader is stopped
	    onStopLoading();

	    // Closing the kept cursor also drops the content observers registered on it.
	    synchronized (this) {
	    	if (openCursor != null) {
	    		openCursor.close();
	    		openCursor = null;
	    	}
	    }

	    if (null != cachedResult) {
	    	
	    	// This empties the same map object that was delivered, so a consumer still holding it
	    	// sees it empty.
	    	cachedResult.clear();
	    	
	    }
	    cachedResult = null;	

	}

	@Override
	protected void onStopLoading() {
		
		// Attempt to cancel the current asynchronous load.
	    cancelLoad();
		
	}


}
