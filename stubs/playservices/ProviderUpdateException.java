/*
 * Stand-in for the exception the security provider installer throws when Play services need an
 * update.
 */
package playservices;

public class ProviderUpdateException extends Exception {
}
