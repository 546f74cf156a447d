// Stands in for the host runtime's Java API, which is not available here: thrown when a value is
// made off the runtime's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
