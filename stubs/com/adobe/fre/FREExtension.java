// Stands in for the host runtime's Java API, which is not available here: the extension entry point
// that the runtime creates, initializes and asks for contexts.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
