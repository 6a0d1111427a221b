package com.syledor.tapatalkpro.photo_selector.bean;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syledor.tapatalkpro.util.StringUtils;

import java.io.File;
import java.io.Serializable;

public class Image implements Serializable, Cloneable {
	
	private String path;
	private String name;
	private String uri;
	private long time;
	private String loadPath;
	private String mimeType;
	
	public Image() { }
	
	public Image(String path, String name, long time, String mimeType) {
		
		this.path = path;
		this.name = name;
		this.time = time;
		this.loadPath = "file://" + path;
		this.mimeType = mimeType;
		try {
			// A null path makes new File throw; the exception is swallowed and uri stays null.
			this.uri = Uri.fromFile(new File(path)).toString();
		} catch (Exception e) { }
		
	}
	
	@Override
	public Image clone() {																
		
		Image newVal = null;
		try {
			
			// Shallow copy: every field value is copied as it stands.
			newVal = (Image)super.clone();
			
		} catch (CloneNotSupportedException e) {
			
			e.printStackTrace();
			
		}
		
		return newVal;
		
	}
	
	@Override
	public boolean equals(Object o) {

		 try {
			 // A non-Image argument throws ClassCastException, which is printed; the method then
			 // falls back to identity comparison.
			 Image other = (Image) o;
			 
			 return TextUtils.equals(this.path, other.path);
			 
		 } catch(ClassCastException e) {
			 
			 e.printStackTrace();
			 
		 }
		return super.equals(o); 
		
	}

	@Override
	public int hashCode() {
		
		return path == null ? 0 : path.hashCode();
		
	}

	public String getLoadPath() {
		
		return loadPath;
		
	}
	
	public String getMimeType() {
		
		if (StringUtils.isEmpty((CharSequence) mimeType)) {
			
			// When StringUtils reports the stored type empty, image/jpeg is assumed.
			return "image/jpeg";
			
		} else {
			
			return mimeType;
			
		}
		
	}

	public String getName() {
		
		return name;
		
	}

	public String getPath() {
		
		return path;
		
	}

	public Intent getSharableIntent() {
		
		Intent intent = new Intent();
		intent.setType(getMimeType());
		// The stream extra is added only when a URI exists, so an Image without one yields an
		// intent carrying just the type.
		if (!StringUtils.isEmpty((CharSequence) getUri())) {
			
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(getUri()));
			
		}
		return intent;
		
	}

	public long getTime() {
		
		return time;
		
	}

	public String getUri() {
		
		return uri;
		
	}
	
	public void setLoadPath(String path) {
		
		this.loadPath = path;
		
	}

	public void setMimeType(String mimeType) {
		
		this.mimeType = mimeType;
		
	}

	public void setName(String name) {
		
		this.name = name;
		
	}

	public void setPath(String path) {
		
		this.path = path;
		
	}

	public void setTime(long time) {
		
		this.time = time;
		
	}

	public void setUri(String uri) {
		
		this.uri = uri;
		
	}

}
