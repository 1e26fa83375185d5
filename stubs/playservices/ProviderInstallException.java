/*
 * Stand-in for the exception the security provider installer throws when it cannot install.
 */
package playservices;

public class ProviderInstallException extends Exception {
}
