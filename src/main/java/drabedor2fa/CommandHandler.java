package drabedor2fa;

/**
 * Takes the SDK's numbered commands; what a command returns depends on the command.
 */
public interface CommandHandler {
    Object handleCommand(int command, Object args);
}
