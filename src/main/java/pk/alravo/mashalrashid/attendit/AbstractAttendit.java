/*
 * Declares an empty abstract base type with no members or behavior.
 */
package pk.alravo.mashalrashid.attendit;

public abstract class AbstractAttendit {
}
