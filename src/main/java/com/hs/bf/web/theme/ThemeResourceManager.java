/*
 * Builds the URIs and name lists that let theme resources be served merged and versioned. Merge
 * lists come either from a ".mres" file beside a resource or from the @import lines of a common
 * CSS file. Both merge getters share one cache map and are synchronized on this object, and clear
 * empties that map so the next call reads the disk again. Version URIs put a file's last-modified
 * time into its name, getVersionResourceUri maps such a URI back to the real path, and the global
 * options come from Properties with "true" as the default.
 */
package com.hs.bf.web.theme;

import com.hs.bf.web.props.Properties;
import com.hs.ja.file.FileIOUtil;
import com.hs.ja.file.FileUtil;
import com.hs.ja.lang.IntegerData;
import com.hs.ja.string.StringGetter;
import com.hs.ja.string.StringReplacer;
import com.hs.ja.web.codec.HexDecimalEncoding;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class ThemeResourceManager {

	/**
	 * One cache serves both merge getters, so a key first filled by one is returned as-is by the
	 * other. Null results are never stored, so a missing or unreadable file is checked again on
	 * every call.
	 */
	private HashMap<String, String> mergeResourceMap = new HashMap<String, String>(); 
	/**
	 * The constructor is public, so any other instance made with it has its own separate cache.
	 */
	public static ThemeResourceManager instance = new ThemeResourceManager();
	
	public ThemeResourceManager() {
		
	}
	
	/***
	 * Reads the sibling "<name>.mres" file of the given resource, strips all whitespace
	 * and caches the result under the given key.
	 */
	public synchronized String getMergeResource(String resourceKey, File resourceFile) throws IOException {
		
		String mergeResource = mergeResourceMap.get(resourceKey);
		if (null == mergeResource) {
			File mresFile = new File(resourceFile.getParentFile(), resourceFile.getName()+".mres"); 
			if (mresFile.exists()) {
				String contents = FileIOUtil.getContents(mresFile);
				// Removes every whitespace character, line breaks included, so "a.js,\n b.js"
				// becomes "a.js,b.js".
				mergeResource = contents.replaceAll("[\\s\r\n]", "");
				mergeResourceMap.put(resourceKey, mergeResource);
			}
		}
		
		return mergeResource;
	}
	
	public synchronized String getCssMergeResource(String resourceKey, File commonCssFile) {
		String mergeResource = mergeResourceMap.get(resourceKey);
		if (null == mergeResource) {
			
			String contents = null;
			try {
				contents = FileIOUtil.getContents(commonCssFile);
			} catch (IOException e) {
				// A read failure is treated like a missing file: nothing is cached and null is
				// returned.
				contents = null;
			}
			
			if (null != contents) {
				IntegerData pos = new IntegerData(0);
				String css = null;
				StringBuffer cssBuffer = new StringBuffer();
				// The same pos object is passed on each call so the scan can move through
				// contents, and the loop ends when get returns null. For example, @import
				// url("a.css"); adds "$bp/a.css,", so the list keeps a trailing comma. A file with
				// no imports caches an empty string, not null.
				while ( (css = StringGetter.get(contents, "@import url(\"", "\");", true, false, pos)) != null) {
					cssBuffer.append("$bp/").append(css).append(","); 
				}
				mergeResource = cssBuffer.toString();
				mergeResourceMap.put(resourceKey, mergeResource);
			}
		}
		return mergeResource;
	}
	
	/***
	 * /css/common.css -> /css/common.css.<lastModified>.css
	 */
	public String getResourceVersionUri(String src, ServletContext servletContext) {
		
		String resourceUri = src;
		File file = new File(ServletUtil.getRealPath(servletContext, src));
		if (file.exists() && file.isFile()) {
			Date lastModifiedDate = new Date(file.lastModified());
			
			// The stamp follows the full name and the extension is repeated, so "/css/common.css"
			// modified at 1000 becomes "/css/common.css.1000.css". A src with no dot, or one whose
			// file is missing, is returned unchanged.
			int idx = src.lastIndexOf(".");
			if (-1 != idx) {
				StringBuffer buffer = new StringBuffer(src);
				buffer.append(".").append(lastModifiedDate.getTime());
				buffer.append(src.substring(idx));
				resourceUri = buffer.toString();
			}
		}
		
		return resourceUri;
	}
	
	private String unEscapeResourceUri(String uri) {
		try {
			uri = URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The hex decoder runs only if the platform rejects the UTF-8 charset name.
			uri = HexDecimalEncoding.decode(uri);
		}
		
		return uri;
	}
	
	/**
	 * For "/css/common.css.1000.css" the name splits into [common, css, 1000, css], fileLastIndex
	 * is 2, and tokens 0 and 1 are joined into "/css/common.css". Names with fewer than three dot
	 * parts are kept whole. If the result is not an existing file, the decoded request is returned
	 * instead.
	 */
	public String getVersionResourceUri(String requestedResource, ServletContext servletContext) {
		
		requestedResource = unEscapeResourceUri(requestedResource); 
		String resourcePath = requestedResource;
		int idx = requestedResource.lastIndexOf("/");
		if (-1 != idx) {
			
			String resourceDir = requestedResource.substring(0, idx+1); // +1 --> '/'
			String resourceName = requestedResource.substring(idx+1);
			String[] tokens = resourceName.split("\\.");
			
			StringBuffer buffer = new StringBuffer(resourceDir);
			int fileLastIndex = tokens.length - 2;
			if (fileLastIndex > 0) {
				for (int i = 0; i < fileLastIndex; i ++) {
					if (i != 0) {
						buffer.append(".");
					}
					buffer.append(tokens[i]);
				}
			} else {
				buffer.append(resourceName);
			}
			
			resourcePath = buffer.toString();
		}
		
		File file = new File(ServletUtil.getRealPath(servletContext, resourcePath));
		if (!file.exists() || !file.isFile()) {
			resourcePath = requestedResource;
		}
		
		return resourcePath;
	}
	
	/**
	 * Returns the newest modification time among the files after "$bp" is replaced by basePath.
	 * File.lastModified gives 0 for a missing file, so such a file counts as the epoch. Only an
	 * empty array leads to the current time.
	 */
	public Date getLastModifiedDate(String[] files, ServletContext context, String basePath) {
		Date lastModifiedDate = null;
		for (int i = 0; i < files.length; i ++) {
			String path = StringReplacer.replace(files[i], "$bp", basePath);
			File file = new File(ServletUtil.getRealPath(context, path));
			Date date = new Date(file.lastModified());
			if (null == lastModifiedDate || date.getTime() > lastModifiedDate.getTime()) {
				lastModifiedDate = date;
			}
		}
		
		// set current date as lastModifiedDate if lastModifiedDate is null
		if (null == lastModifiedDate) {
			lastModifiedDate = new Date();
		}
		
		return lastModifiedDate; 
	}
	
	/**
	 * Uses the extension of the first path only. For example, "/js/a.js,/js/b.js" with extension
	 * js becomes "/js/a-b.<newest>.js". String.split drops trailing empty strings, so the comma
	 * that getCssMergeResource leaves at the end adds no empty name. With an empty basePath,
	 * "$bp/a.css" resolves to "/a.css".
	 */
	public String getMergedResourceName(String resource, ServletContext servletContext) {
		String[] paths = resource.split(","); 
		Date lastModifiedDate = getLastModifiedDate(paths, servletContext, "");
		String ext = FileUtil.getExtension(paths[0], false);
		
		StringBuffer buffer = new StringBuffer("/");
		buffer.append(ext).append("/");
		for (int i = 0; i < paths.length; i++) {
			String[] tokens = paths[i].split("\\/");
			String name = tokens[tokens.length - 1];
			if (i != 0) {
				buffer.append("-");
			}
			
			int idx = name.lastIndexOf(".");
			if (-1 != idx) {
				name = name.substring(0, idx);
			}
			
			buffer.append(name);
		}
		
		buffer.append(".").append(lastModifiedDate.getTime())
				.append(".").append(ext);
		
		
		return buffer.toString();
	}
	
	public synchronized void clear() {
		mergeResourceMap.clear();
	}
	
	
	/**
	 * Any value other than "true", ignoring case, turns the option off.
	 */
	public boolean getUseMergedJsFileGlobalOption() {
		return "true".equalsIgnoreCase(Properties.instance.getProperty("com.hs.bf.web.resource.useMergedJsFile", "true"));
	}
	
	public boolean getUseMergedCssFileGlobalOption() {
		return "true".equalsIgnoreCase(Properties.instance.getProperty("com.hs.bf.web.resource.useMergedCssFile", "true"));
	}
	
	public boolean getUseVersionUriGlobalOption() {
		return "true".equalsIgnoreCase(Properties.instance.getProperty("com.hs.bf.web.resource.useVersionUri", "true"));
	}	
	
	public int getCacheMaxAgeGlobalOption() {
		// The default is 604800 seconds, which is one week.
		return Properties.instance.getIntProperty("com.hs.bf.web.resource.cache.max-age", 7 * 24 * 60 * 60);
	}	
	
	
	
}
