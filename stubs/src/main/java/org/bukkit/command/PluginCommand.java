// Stand-in for the server API: a plugin.yml command, run and completed through its executor and
// tab completer.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** A false from the executor sends the sender the usage, with <command> as the label typed. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (this.executor == null || !this.executor.onCommand(sender, this, label, args)) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return this.completer == null ? List.of() : this.completer.onTabComplete(sender, this, label, args);
    }
}
