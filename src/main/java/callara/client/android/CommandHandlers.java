/*
 * Contract for handling a command string and back presses, each returning a boolean.
 */
package callara.client.android;

public interface CommandHandlers {
    boolean executeCommand(String command);
    boolean onBackPressed();
}
