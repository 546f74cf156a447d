/*
 * A directory node whose children are turned into ActionScript objects recursively. Its path and
 * an array of those child objects are passed to the AIR_ASSET_TYPE constructor.
 */
package com.adobe.coretech.ccfp.models;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class DirectoryAsset extends Asset
{
	private Collection<Asset> mMembers = null;
	
	public DirectoryAsset(File pathIn)
	{
		super(pathIn);
		this.mMembers = new ArrayList<Asset>();
	}
	
	public Collection<Asset> getListing()
	{
		return this.mMembers;
	}

	@Override
	public FREObject constructFREObject()
	{
		FREObject result = null;
		FREObject[] args = new FREObject[2];
		FREArray listing = null;
		int pos = 0;
		
		try {
			// An empty directory passes null as the listing, the same shape LeafAsset produces.
			if (this.mMembers != null && this.mMembers.size() > 0) {
				listing = FREArray.newArray(AIR_ASSET_TYPE, this.mMembers.size(), true);
				for (Asset member : this.mMembers) {
					listing.setObjectAt(pos++, member.constructFREObject());
				}
			}
			
			args[0] = FREObject.newObject(this.mFile.getAbsolutePath());
			args[1] = listing;
			
			result = FREObject.newObject(AIR_ASSET_TYPE, args);
		} catch (Exception e) {
			// Any failure is printed and the method returns null, which a parent stores as a null
			// array element.
			e.printStackTrace();
		}
		
		return result;
	}	
}
