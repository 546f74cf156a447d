// Stands in for the host runtime's Java API, which is not available here: a function that a context
// offers by name and that the runtime calls with ActionScript values.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
