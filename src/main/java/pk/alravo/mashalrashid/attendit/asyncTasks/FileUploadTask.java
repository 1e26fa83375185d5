/*
 * Declares an empty abstract task type with no fields or methods.
 */
package pk.alravo.mashalrashid.attendit.asyncTasks;

public abstract class FileUploadTask  {
}
