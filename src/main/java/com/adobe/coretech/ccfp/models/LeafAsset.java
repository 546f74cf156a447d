/*
 * A file node that becomes an AIR_ASSET_TYPE object built from its absolute path and a null
 * listing; failures print a stack trace and return null.
 */
package com.adobe.coretech.ccfp.models;

import com.adobe.fre.FREObject;

import java.io.File;

public class LeafAsset extends Asset
{
	public LeafAsset(File pathIn)
	{
		super(pathIn);
	}
	
	@Override
	public FREObject constructFREObject()
	{
		FREObject result = null;
		FREObject[] args = new FREObject[2];
		
		try {
			args[0] = FREObject.newObject(this.mFile.getAbsolutePath());
			args[1] = null;
			result = FREObject.newObject(AIR_ASSET_TYPE, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
