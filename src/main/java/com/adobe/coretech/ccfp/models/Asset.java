/*
 * Base of the listing tree: holds one file and lets each subclass turn itself into an ActionScript
 * object of AIR_ASSET_TYPE.
 */
package com.adobe.coretech.ccfp.models;

import com.adobe.fre.FREObject;

import java.io.File;

public abstract class Asset
{
	protected static final String AIR_ASSET_TYPE = "com.adobe.coretech.ccfp.extension.MediaStoreAsset";
	
	protected File mFile = null;
	
	public Asset(File pathIn)
	{
		super();
		this.mFile = pathIn;
	}
	
	public File getFile()
	{
		return this.mFile;
	}
	
	public abstract FREObject constructFREObject();
}
