/*
 * Groups images that share a parent directory, with the directory's path and name, a cover image
 * and the image list. Equality and hash code use only the path, the same key the loader matches
 * folders on.
 */
package com.syledor.tapatalkpro.photo_selector.bean;

import android.text.TextUtils;

import java.util.List;

public class ImageFolder {
	
	public String path;
	public String name;
	public Image cover;
	public List<Image> images;

	@Override
	public boolean equals(Object o) {

		 try {
			 ImageFolder other = (ImageFolder) o;
			 
			return TextUtils.equals(other.path, this.path);
			 
		 } catch(ClassCastException e) {
			 
			 e.printStackTrace();
			 
		 }
		return super.equals(o); 
		
	}

	@Override
	public int hashCode() {
		
		return path == null ? 0 : path.hashCode();
		
	}

}
