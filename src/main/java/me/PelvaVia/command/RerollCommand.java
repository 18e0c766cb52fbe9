package me.PelvaVia.command;

import java.util.List;

import me.PelvaVia.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /villagereroll reload. Any other use returns false so the server shows the usage.
 */
public class RerollCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;

    public RerollCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        // Checked here rather than in plugin.yml so the sender gets the configured message.
        if (!sender.hasPermission("villagereroll.reload")) {
            sender.sendMessage(this.plugin.settings().noPermissionMessage());
            return true;
        }
        this.plugin.reloadPluginSettings();
        sender.sendMessage(this.plugin.settings().reloadedMessage());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }
}
