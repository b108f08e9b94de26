package callara.client.android.commandrouter;

/**
 * Base of the command handlers: a subclass names itself with HandlerAlias and its commands with
 * CommandAlias.
 */
public abstract class CommandHandler {
}
