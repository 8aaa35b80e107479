/*
 * Holds the platform target name; getCurrentTarget always returns the constant "fabric".
 */
package architectury_inject_rustlingspotsteamrocketaddon_common_dfbb6906da02485dbed7bf66220d32dd_37c86f3103076adc2eac34e97122aea517ca165748ae0a63e08ecb1b1c90adaccommon20devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
