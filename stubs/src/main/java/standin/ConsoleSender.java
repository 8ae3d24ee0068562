/*
 * Part of the stand-in server (not Paper): the console, which holds every permission and prints
 * what it is sent.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.jetbrains.annotations.NotNull;

public final class ConsoleSender implements ConsoleCommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(@NotNull String message) {
        synchronized (messages) {
            messages.add(message);
        }
        Out.line("[to CONSOLE] " + message);
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        sendMessage(Out.plain(message));
    }

    @Override
    public boolean hasPermission(@NotNull String permission) {
        return true;
    }

    @Override
    @NotNull
    public String getName() {
        return "CONSOLE";
    }

    /**
     * Every message sent to the console so far, as plain text.
     */
    @NotNull
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
