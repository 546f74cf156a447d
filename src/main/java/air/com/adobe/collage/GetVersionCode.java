/*
 * Prints the fixed version string 1.0.0, release followed by build.
 */
package air.com.adobe.collage;

public class GetVersionCode {
	public static void main(String[] args) {	
		String releaseVersion = "1.0";
		String buildNumber = "0";

		System.out.println(releaseVersion + "." + buildNumber);
	}
}
