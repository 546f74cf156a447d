/*
 * Accepts non-hidden directories and non-hidden files whose extension is in the set; a null set
 * accepts every non-hidden file.
 */
package com.adobe.coretech.ccfp.supportClasses;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

public class ExtensionFilter implements FileFilter
{
	private Set<String> extensionSet = null;
	
	public ExtensionFilter(Set<String> setIn)
	{
		super();
		this.extensionSet = setIn;
	}

	@Override
	public boolean accept(File pathIn)
	{
		boolean result = false;
		String extension;
		String filename;
		
		if (pathIn.getName().charAt(0) == '.' || !pathIn.isDirectory() && this.extensionSet != null)
		{
			filename = pathIn.getName().toLowerCase();
			// The text after the last dot, lowercased: "Photo.JPG" gives "jpg", and a name without
			// a dot gives the whole name.
			extension = filename.substring(filename.lastIndexOf('.') + 1);
			// Hidden entries are always rejected
			result = filename.charAt(0) != '.' && this.extensionSet != null && this.extensionSet.contains(extension);
		}
		else
		{
			result = true;
		}
		
		return result;
	}
}
