/*
 * Walks a directory tree on a background thread and builds an Asset tree of the entries the
 * extension filter accepts. It then hands the root to the ListingContext on the UI thread under
 * the tag "requestListing".
 */
package com.adobe.coretech.ccfp.loaders;

import android.os.AsyncTask;

import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.coretech.ccfp.models.Asset;
import com.adobe.coretech.ccfp.models.DirectoryAsset;
import com.adobe.coretech.ccfp.models.LeafAsset;
import com.adobe.coretech.ccfp.supportClasses.ExtensionFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class ListingLoader extends AsyncTask<Void, Void, Asset>
{
	private FileFilter filter = null;
	private ListingContext context = null;
	private File listingRoot = null;
	
	public ListingLoader(ListingContext contextIn, File fileIn)
	{
		super();
		this.context = contextIn;
		this.listingRoot = fileIn;
		HashSet<String> filterSet = contextIn.getFilter();
		// Cloning keeps later edits to the context's set out of this walk.
		filter = new ExtensionFilter((HashSet<String>) (filterSet != null ? filterSet.clone() : null));
	}
	
	@Override
	protected Asset doInBackground(Void... voids)
	{
		Asset result = constructHierarchy(this.listingRoot);
		// Null means nothing below the root was accepted, so an empty root DirectoryAsset keeps
		// the result non-null.
		if (result == null)
			result = new DirectoryAsset(this.listingRoot);
		return result;
	}
	
	private Asset constructHierarchy(File directory)
	{
		DirectoryAsset listing = null;
		File[] members = directory.listFiles(filter);
		if (members != null)
		{
			for (File leaf : members)
			{
				// Checked for each entry, so cancel() stops the walk early, even deep in
				// recursion.
				if (isCancelled())
					break;
				
				Asset walker = null;
				if (leaf.isDirectory())
				{
					walker = constructHierarchy(leaf);
				}
				else
				{
					walker = new LeafAsset(leaf);
				}
				
				if (walker != null)
				{
					// Created only on the first accepted child, so a directory with no accepted
					// descendants returns null and its parent drops it.
					if (listing == null)
						listing = new DirectoryAsset(directory);
					listing.getListing().add(walker);
				}
			}
		}
		return listing;
	}

	@Override
	protected void onPostExecute(Asset result)
	{
		context.onLoaderFinished(this, result, "requestListing");
	}
}
