/*
 * Runs a Bukkit plugin that keeps player-to-player mail in one text file, mails.yml, in the
 * server's plugins/C++ folder, and serves the mail and mails commands. The file's first line holds
 * the last id issued. Mail lines have the form target, status, sender, dd/MM/yyyy, #id, message,
 * where status is new or archive and commas typed inside target or message are stored as %20.
 * onCommand checks permissions and routes to mail, which dispatches the subcommands, or to mails.
 * Each helper reopens and rereads the whole file, and each writer rebuilds the full text and
 * overwrites it, so writes must be built from what was read just before.
 */
package me.garriria.mails;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no fields; all state lives in mails.yml, whose path each method rebuilds from the user.dir
 * system property.
 */
public class Mails extends JavaPlugin{
	
	public void onEnable() {
		getLogger().info("Mails has been enabled!");
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        
        // Resolved against the working directory, so the file lands in plugins/C++ beneath
        // wherever the server was started.
        File mails = new File(System.getProperty("user.dir") + File.separator + "plugins" + File.separator + "C++" + File.separator + "mails.yml");

        try{
	        // createDirectories does nothing when the folder already exists, so this call can run
	        // on every start.
	        java.nio.file.Files.createDirectories(mails.getParentFile().toPath());
	        if (!mails.exists()) {
	            try {
	            	// 	New file
					mails.createNewFile();
					File file = new File(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
					BufferedWriter out = new BufferedWriter(new FileWriter(file));
					// Seeds the id counter at 0. The note line has only one comma, so getID gives
					// it an empty id and lookups by a #-prefixed id pass over it.
					out.write("0\nDo not delete the first line, else you will have problems with ids!");
					out.close();
					getLogger().info("mails.yml successfully created");
				} catch (IOException e) {
					e.printStackTrace();
					// Rethrown so the outer catch logs the failure and disables the plugin rather
					// than leaving it running without a file.
					throw e;
				}
	        }
        }catch(Exception e){
			getLogger().warning("An internal error occured: Folder could not be created, disabeling C++");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		
		getLogger().info("Config files successfully loaded!");
	}
	
	public void onDisable() {
		getLogger().info("Mails has been disabled!");
	}
	
	/**
	 * Always returns true, so Bukkit never prints the command's usage text. Player senders are
	 * gated by permission nodes, and mail.* grants both commands; console senders skip the checks,
	 * and the handlers answer them only with help or a player-only notice.
	 */
	public  boolean onCommand (CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			
			if (label.equalsIgnoreCase("mail")){
				if (player.hasPermission("mail.mail") || player.hasPermission("mail.*") || player.hasPermission("mail.mail.*")){
					mail(sender, command, label, args);
				} else {
					player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
				}
			}
			
			if (label.equalsIgnoreCase("mails")){
				if (player.hasPermission("mail.*") || player.hasPermission("mail.mails")) {
					mails(sender, command, label, args);
				} else {
					player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
				}
			}
			
		} else {
			if (label.equalsIgnoreCase("mail")){
				mail(sender, command, label, args);
			}
			
			if (label.equalsIgnoreCase("mails")){
				mails(sender, command, label, args);
			}
		}
		
		return true;
	}
	
	/**
	 * Routes /mail by args[0], ignoring case, with each subcommand behind its own node or mail.*.
	 * The handlers get the full args array, so args[0] is still the subcommand and their own
	 * arguments start at index 1.
	 */
	public void mail(CommandSender sender, Command command, String label, String[] args){
		if (sender instanceof Player) {
			Player player = (Player) sender;

				if (args.length == 0 || "help".equalsIgnoreCase(args[0])){
					player.sendMessage(msg("&6<----- Mail - Help ------>"));
					player.sendMessage(msg("&7/mail send --> Create new mail"));
					player.sendMessage(msg("&7/mails --> View new mails"));
					player.sendMessage(msg("&7/mail archive --> View archived mails"));
					player.sendMessage(msg("&7/mail outbox --> View sent mails"));
					player.sendMessage(msg("&7/mail delete --> Delete mails"));
					player.sendMessage(msg("&7/mail --> Show this list"));
					player.sendMessage(msg("&7/mail help --> Show this list"));
				}else{
					String subcommand = args[0];
					if (subcommand.equalsIgnoreCase("send")){
						if (player.hasPermission("mail.send") || player.hasPermission("mail.*")){
							mailSend(sender, command, label, args);
						} else {
							player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
						}
					} else if (subcommand.equalsIgnoreCase("receive")){
						if (player.hasPermission("mail.receive") || player.hasPermission("mail.*")){
							// Drops the subcommand, so /mail receive 7 reaches mails with args
							// {"7"}, exactly like /mails 7.
							mails(sender, command, label, java.util.Arrays.copyOfRange(args, 1, args.length));
						} else {
							player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
						}
					} else if (subcommand.equalsIgnoreCase("archive")){
						if (player.hasPermission("mail.archive") || player.hasPermission("mail.*")){
							mailArchive(sender, command, label, args);
						} else {
							player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
						}
					} else if (subcommand.equalsIgnoreCase("delete")){
						if (player.hasPermission("mail.delete") || player.hasPermission("mail.*")){
							mailDelete(sender, command, label, args);
						} else {
							player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
						}
					} else if (subcommand.equalsIgnoreCase("outbox")){
						if (player.hasPermission("mail.outbox") || player.hasPermission("mail.*")){
							mailOut(sender, command, label, args);
						} else {
							player.sendMessage(msg("&6[C++] &cSorry, you dont have enough permissions to perform this command!"));
						}
					} else {
						player.sendMessage(msg("&6<----- Mail - Help ------>"));
						player.sendMessage(msg("&7/mail send --> Create new mail"));
						player.sendMessage(msg("&7/mails --> View new mails"));
						player.sendMessage(msg("&7/mail archive --> View archived mails"));
						player.sendMessage(msg("&7/mail outbox --> View sent mails"));
						player.sendMessage(msg("&7/mail delete --> Delete mails"));
						player.sendMessage(msg("&7/mail --> Show this list"));
						player.sendMessage(msg("&7/mail help --> Show this list"));
					}
				}
		}else{
			if (args.length == 0 || "help".equalsIgnoreCase(args[0])){
				getLogger().info("<----- Mail - Help ------>");
				getLogger().info("/mail send --> Create new mail");
				getLogger().info("/mails --> View new mails");
				getLogger().info("/mail archive --> View archived mails");
				getLogger().info("/mail outbox --> View sent mails");
				getLogger().info("/mail delete --> Delete mails");
				getLogger().info("/mail --> Show this list");
				getLogger().info("/mail help --> Show this list");
			}else{
				getLogger().info("You only can perform this command as a player!");
			}
		}
	}
	
	/**
	 * Builds one mail line from /mail send <target> <message...> and places it directly under the
	 * incremented counter line. At least three arguments are needed; one or two only print the
	 * syntax.
	 */
	public void mailSend(CommandSender sender, Command command, String label, String[] args){
		if (args.length == 0){
			mail(sender, command, label, args);
		}
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 1) {
				player.sendMessage(msg("&6[C++] &cSyntax: /mail send [target] [message]"));
			}
			if (args.length == 2){
				player.sendMessage(msg("&6[C++] &cSyntax: /mail send [target] [message]"));
			}
			if (args.length >= 3) {
					String target = args[1]; //TARGET
					// Commas separate the fields of a mail line, so they are encoded as %20 in
					// target and message, and the display code turns them back into commas.
					target = target.replaceAll(",", "%20");
					String message = "";
					// Joins args[2..] with a space after each word, so "/mail send Bob hi there"
					// yields "hi there " with a trailing space, which getInformationMailByID later
					// trims.
					for (int i = 2; i <= args.length - 1; i++){
						message = message + args[i];
						message = message + " ";
					}
					message = message.replaceAll(",", "%20");
					DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
					LocalDate localDate = LocalDate.now();
					String date = dtf.format(localDate); //Date of today
					
					// Order matters here. The body must be read before getNewID, which rewrites
					// the file with the new counter placed above the old one. getFirstLineMail
					// then returns the incremented counter, and rebuilding from firstLine plus
					// this saved body drops the old counter line again.
					String s = getContentMail(player); //content of mails.yml without first line
					String id = "#" + getNewID(player); //get id of new mail
					String firstLine = getFirstLineMail(player) + "\n";
					
					// The newest mail goes directly below the counter line. Example: Alice sending
					// "hi there" to Bob as id 7 writes Bob, new, Alice, dd/MM/yyyy, #7, hi there
					// followed by a trailing space.
					String  outS = firstLine + 
									target + ", " + "new, " +
									player.getName() + ", " +
									date + ", " + 
									id + ", " + message + "\n" + s; 
					try{
						File file = new File(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
						BufferedWriter out = new BufferedWriter(new FileWriter(file));
						out.write(outS);
						char ch = '"';
				        
						// Shows the message with %20 turned back into commas.
						player.sendMessage(msg("&6[C++] &7Mail &3" + ch + message.replaceAll("%20", ",") + ch + "&7 sent with id &3" + id + "&7 to &3" + target));
						out.close();
					} catch(Exception e){
						player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
					}
					try{
						// Bukkit.getPlayer returns null for a player who is not online, so the
						// NullPointerException from isOnline lands in the catch and no notice is
						// sent.
						Player t = Bukkit.getPlayer(target);
						if (t.isOnline()) {
							t.sendMessage(msg("&6[C++] &7You've got new mails!"));
						}
					}catch (Exception e){
						//Personen ist nicht online
					}
			}
		}else{
			getLogger().info("You only can perform this command as a player!");
		}
	}
	
	/**
	 * Returns the whole file with a newline after every line, the counter line included. On an IO
	 * error it tells the player and returns whatever was read so far.
	 */
	public String readFileMail(Player player){
		BufferedReader br = null;
		FileReader fr = null;
		String r = "";
		String p = "";
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
	 
			while ((sCurrentLine = br.readLine()) != null) {
				r = r + sCurrentLine;
				r = r + "\n";
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return r;
	}
	
	/**
	 * Returns only the counter line without its newline, or an empty string for an empty file.
	 */
	public String getFirstLineMail(Player player){
		BufferedReader br = null;
		FileReader fr = null;
		String r = "";
		String p = "";
		int counter = 0;
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
	 
			// The body runs once: after it counter is 1, so the next test ends the loop.
			while ((sCurrentLine = br.readLine()) != null && counter == 0) {
				r = r + sCurrentLine;
				counter ++;
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return r;
	}
	
	/**
	 * Returns every line after the counter line, each followed by a newline; mailSend uses it as
	 * the tail of the rewritten file.
	 */
	public String getContentMail(Player player){
		BufferedReader br = null;
		FileReader fr = null;
		String r = "";
		String p = "";
		int counter = 0;
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
	 
			while ((sCurrentLine = br.readLine()) != null) {
				if (counter >= 1){
					r = r + sCurrentLine;
					r = r + "\n";
				}
				counter ++;
				
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return r;
}
	
	/**
	 * Increments the counter on the first line and writes it back at once, so each call uses up an
	 * id even if no mail is stored afterwards. Returns 0 when the file is empty or cannot be read.
	 */
	public int getNewID(Player player){
		BufferedReader br = null;
		FileReader fr = null;
		int r = 0;
		String p = "";
		int counter = 0;
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
	 
			while ((sCurrentLine = br.readLine()) != null) {
					if (counter == 0){
					// A first line that is not an integer throws NumberFormatException, which the
					// IOException handler below does not catch.
					r = Integer.parseInt(sCurrentLine);	//First line of file==id
					r = r+1;							//Number for new id
					counter ++;
					// readFileMail still includes the old counter line, so after this write the
					// file starts with the new counter followed by the old one.
					String s = r + "\n" + readFileMail(player);
					
					File file = new File(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
					BufferedWriter out = new BufferedWriter(new FileWriter(file));
					out.write(s);
					out.close();
				}	
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return r;
	}

	//Mails command------------------------------------------------------------------
	public void mails(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 0) { // /mails
					try{
						player.sendMessage(msg(getMails(player, "new"))); 
					} catch(Exception e){
						player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
					}
				
			}else if (args.length == 1) {
					if ("help".equalsIgnoreCase(args[0])) {
						player.sendMessage(msg("&6[C++] &cSyntax: /mails"));
					} else if (containsOnlyChars(args[0], "#0123456789")) { // check if id contains only specific characters
						String id = "";
						// Bare digits get the # prefix that stored ids carry; input that contains
						// # is used as typed.
						if (containsOnlyChars(args[0], "0123456789")) { // check if id contains only specific characters
							id = "#" + args[0];
						} else {
							id = args[0];
						}
						
						String msg = "";					// Output string
						
						try {
							// Fields keep their separators: for the example line, s[0] is "Bob,",
							// s[1] is " new," and s[2] is " Alice,", which is why the comparisons
							// use name+"," and " "+name+",". If no line has the id, every entry is
							// null, the first equals call throws, and the outer catch reports that
							// no mail was found.
							String[] s = getInformationMailByID(player, id);	//0=to 1=status 2=from 3=date 4=id 5=message
							String t = s[2];	//Sender of the mail
							
	
							if (s[0].equals(player.getName()+",") || t.equals(" "+player.getName()+",")){ //check permission
								t = t.replaceFirst(" ", "");
								t = t.replaceFirst(",", "");
								String message = s[5];
								message = message.replaceAll("%20", ",");
								String body = "";
								
								// A mail a player sent to themselves shows as Out, because the
								// sender test comes first.
								if (t.equals(player.getName())) {
									msg = "&3[" + t + "]&7 Out, " + s[3]+ " " + s[4].replaceFirst(",", "") + "\n--> &a";
									body = message;
								}else if (s[0].equals(player.getName()+",")) {
									if(s[1].equalsIgnoreCase(" new,")){
										msg = "&3[" + t + "]&7 New, " + s[3] + " " + s[4].replaceFirst(",", "") + "\n--> &a";
										body = message;
									}else if (s[1].equalsIgnoreCase(" archive,")){
										msg = "&3[" + t + "]&7 Archive, " + s[3] + " " + s[4].replaceFirst(",", "") + "\n--> &a";
										body = message;
									}
								}
								
								try {
									if (s[0].isEmpty()) {
										msg = "&cNo Mail found with this ID!";
										body = "";
									}
								} catch (Exception e) {
									msg = "&cNo Mail found with this ID!";
									body = "";
								}
								msg.replaceFirst(" ", "");
								msg.replaceAll(",", ", ");
								// body is appended after color translation, so & codes typed in a
								// message stay literal, while the translated &a before it still
								// colors the text green.
								player.sendMessage(msg("&6<---- Mail-" + id + " ---->\n&7" + msg) + body);
							} else {
								player.sendMessage(msg("&6[C++] &cYou don't have permission to read this Mail"));
							}
							// Reading as the recipient moves the mail from new to archive; reading
							// as the sender changes nothing.
							if (s[0].equals(player.getName()+",")) {
								setArchived(player, id);
							}
						} catch (Exception e) {
							player.sendMessage(msg("&6[C++] &cNo Mail found with this ID!"));
						}	
					} else {
						player.sendMessage(msg("&6[C++] &cSyntax: /mails [id]"));
					}
			} else {
				player.sendMessage(msg("&6[C++] &cSyntax: /mails [id]"));
			}
		} else {
			getLogger().info("You only can perform this command as a player!");
		}
	}
	
	/**
	 * Accepts only /mail archive with no further argument and lists the archived mails addressed
	 * to the player.
	 */
	public void mailArchive(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 1) { 
				try{
					player.sendMessage(msg(getMails(player, "archive")));
			 	} catch(Exception e){
			 		player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
				}
			} else {
				player.sendMessage(msg("&6[C++] &cSyntax: /mail archive"));
			}
		} else {
			getLogger().info("You only can perform this command as a player!");
		}
	}
	
	/**
	 * Expects /mail delete <id>. Only the recipient can delete a mail; its sender gets a separate
	 * refusal.
	 */
	public void mailDelete(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 2) {
				if ("help".equalsIgnoreCase(args[1])) {
					player.sendMessage(msg("&6[C++] &cSyntax: /mail delete [id]"));
					player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
				} else{
					try{
						String id = args[1];
						if (containsOnlyChars(id, "#0123456789")){
							if (containsOnlyChars(id, "0123456789")){
								id = "#" + args[1];
							} else{
							id = args[1];
							}
							String[] t = getInformationMailByID(player, id); // 0=to 1=status 2=from 3=date 4=id 5=message
							try{
								if (t[0].equalsIgnoreCase(player.getName()+",")){ // delete your message from the other and protect yourself from deleting others
									String s = readFileMail(player);
									// getMessageByID returns the last line holding both the id and
									// the player's name. The first literal occurrence of that text
									// is removed, but the newline after it stays, which leaves a
									// blank line that getID maps to an empty id.
									String old = getMessageByID(player, id);

									String outS = s.replaceFirst(Pattern.quote(old), "");
									
									try{
										File file = new File(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
										BufferedWriter out = new BufferedWriter(new FileWriter(file));
										out.write(outS);
										
										player.sendMessage(msg("&6[C++] &7Mail " + id + " deleted!"));
										player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
										out.close();
									}catch (Exception e){
										player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
									}
								}else if (t[2].equalsIgnoreCase(" " + player.getName()+",")){ //protect yourself from deleting sent mails of others
									player.sendMessage(msg("&6[C++] &cYou can't delete sent Mails!"));
									player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
								}else{ //no permission to delete
									player.sendMessage(msg("&6[C++] &cYou don't have permission to delete this Mail"));
									player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
								}
							}catch (Exception e){ // no mail found with this id or user didn't have any mails
								player.sendMessage(msg("&6[C++] &cNo Mail found with this ID!"));
								player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
							}
						}else{
							player.sendMessage(msg("&6[C++] &cSyntax: /mail delete [id]"));
							player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
						}
					}catch (Exception e){
							player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
					}
				} 
			} else {
				player.sendMessage(msg("&6[C++] &cSyntax: /mail delete [id]"));
				player.sendMessage(msg("&6[C++] &cRemind, deleted mails can't be restored!"));
			}
		} else {
			getLogger().info("You only can perform this command as a player!");
		}
	}
	
	//--------------------------------------------------------------------------------

	//Additional methods-------------------------------------------------------------
	
	public String getMails(Player player, String status){ //parameters player and status: new or archive
		// Builds the listing for status new or archive. A line qualifies when it contains the
		// name, a comma, the status and a comma in sequence, which matches the target and status
		// fields at its start.
		String msg = "&6<---- Mails-New ---->\n";
		if(status.equalsIgnoreCase("archive")){
			msg = "&6<---- Mails-Archive ---->\n";
		}
		BufferedReader br = null;
		FileReader fr = null;
		String p = "";
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
			String id = "";
			String playerName =player.getName();
			while ((sCurrentLine = br.readLine()) != null) {
				// contains also matches when the name is only the end of a longer target, such as
				// Bob inside XBob, so the parsed target is compared exactly below.
				if (sCurrentLine.contains(player.getName()+", "+status + ", ")){//Check status
					id = getID(sCurrentLine);
					String[] s = getInformationMailByID(player, id);
					if (s[0].equals(playerName+",")) {
						// Fields are printed with their leading spaces and trailing commas kept,
						// so each row reads roughly as [Bob] new, Alice, date, #7.
						msg = msg + "&3[" + s[0].replace(",", "") + "]&7 " + s[1] + " " + s[2] + " " + s[3] + " " + s[4] + "\n";
					}
				}
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return msg;
	}
	
	/**
	 * Returns true when every character of s appears in chars, and true for an empty s. Input such
	 * as "#" or "7#" also passes the # check, so this tests characters, not the shape of an id.
	 */
	public static boolean containsOnlyChars(String s, String chars)
	 {
		 for (int i = 0; i < s.length(); i++)
		 {
			 if (chars.indexOf(s.charAt(i)) == -1)
				 return false;
		 }
		 return true;
	 }
	
	/**
	 * Returns the raw line that contains both the id and the name, each followed by a comma and a
	 * space; when several lines match, the last one wins. When none matches it returns its
	 * fallback text, which callers then cannot find in the file, so their rewrite leaves the file
	 * as it was.
	 */
	public String getMessageByID(Player player, String id){ //Parameter: id
		BufferedReader br = null;
		FileReader fr = null;
		String r = "&cKeine Mail mit dieser ID gefunden!";
		String p = "";
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
	 
			while ((sCurrentLine = br.readLine()) != null) {
				// The trailing comma-space keeps #1 from matching #12: in "#12, " the character
				// after #1 is 2, not a comma.
				if (sCurrentLine.contains(id+", ")) { //Check wether id and player name is in the line
					if(sCurrentLine.contains(player.getName()+ ", ")){
						r = sCurrentLine;
					}
				}
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
			}
		}
		return r;
	}
	
	/**
	 * Rewrites the mail's line with its status changed from new to archive. A line that is already
	 * archived has no ", new, " and is written back unchanged.
	 */
	public void setArchived(Player player, String id){ //Parameters: player and id
		String s = readFileMail(player);
		String old = getMessageByID(player, id);
		String n = old.replaceFirst(", new, ",", archive, ");
		// quote and quoteReplacement keep characters such as $ or \ in the mail text from acting
		// as regex syntax.
		String outS = s.replaceFirst(Pattern.quote(old), Matcher.quoteReplacement(n));
		
		try{
			File file = new File(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(outS);
			out.close();
		}catch (Exception e){
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));

		}
	}
	
	/**
	 * Parses the line whose id equals Id, ignoring case, into six fields. Fields 0 to 4 each keep
	 * their trailing comma and, after the first, a leading space. Field 5 is the rest of the line
	 * minus its last character, which for stored mails is the trailing space.
	 */
	public String[] getInformationMailByID(Player player, String Id){ //Parameters: id
		String[] r = new String[6]; // 0=to 1=status 2=from 3=date 4=id 5=message
		
		BufferedReader br = null;
		FileReader fr = null;
		String p = "";
		
		try {
			
			Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
			p = path.toString();
	        	
			fr = new FileReader(p);
	        br = new BufferedReader(fr);

			String sCurrentLine = "";
			
			br = new BufferedReader(new FileReader(p));
			String s = "";
			String id = "";
			char t;
			int i;
			while ((sCurrentLine = br.readLine()) != null) {
				id = getID(sCurrentLine);
				if (id.equalsIgnoreCase(Id)) {
					// Each pass cuts the text up to and including the next comma off the front of
					// the line, so the line shrinks field by field.
					for(int j = 0; j < 6; j++){
						for(i = 0; i < sCurrentLine.length(); i++){
							t = sCurrentLine.charAt(i);
							if(t==','&&j!=5){
								s = sCurrentLine.substring(0, i+1);
								sCurrentLine = sCurrentLine.replaceFirst(Pattern.quote(s), "");
								s = s.replaceFirst(", ", "");
								r[j] = s; 
								break;
							}else if (j==5){
								// Runs for every character of the remainder and stores the same
								// value each time; if nothing is left, r[5] stays null.
								r[5] = sCurrentLine.substring(0, sCurrentLine.length()-1);
							}
						}
					}

				}
			}
	 
		} catch (IOException e) {
			player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
	
		} finally {
			try {
				if (br != null)br.close();
				if (fr != null)fr.close();
			} catch (IOException ex) {
				player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
	
			}
		}
		return r;
	}
	
	/**
	 * Returns the text between the fourth comma-space and the last comma after it. For Bob, new,
	 * Alice, dd/MM/yyyy, #7, hi there it finds the fourth comma, takes "#7, hi there" from two
	 * characters later and cuts at its last comma, giving #7. Lines with fewer than four commas,
	 * such as the counter line, the note line or a blank line, give an empty string.
	 */
	public String getID(String msg){
		int counter = 0;
		String s = "";
		char t;
		for(int i = 0; i < msg.length(); i++){
			t = msg.charAt(i);
			if(t==','){
				counter ++;
			}
			if(counter == 4){
				counter = i+2;
				s = msg.substring(counter);
				break;
			}
		}
		counter = 0;
		for(int j = 0; j < s.length(); j++){
			t = s.charAt(j);
			if(t==','){
				counter = j;
			}
		}
				
		
		return s.substring(0, counter);
	}

	/**
	 * Lists the mails the player sent. It scans lines that mention the name anywhere and keeps
	 * those whose parsed sender equals the player exactly. Only /mail outbox with no extra
	 * argument is accepted.
	 */
	public void mailOut(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			BufferedReader br = null;
			FileReader fr = null;
			String p = "";
			String id = "";
			String r = "&6<---- Mails-Archive ---->\n";
			
			if (args.length == 1) {
				try {
					
					Path path = Paths.get(System.getProperty("user.dir") + File.separator + "plugins"	+ File.separator + "C++" + File.separator + "mails.yml");
					p = path.toString();
			        	
					fr = new FileReader(p);
			        br = new BufferedReader(fr);
	
					String sCurrentLine = "";
					
					br = new BufferedReader(new FileReader(p));
					while ((sCurrentLine = br.readLine()) != null) {
						if(sCurrentLine.contains(player.getName())){
							id = getID(sCurrentLine);
							String[] s = getInformationMailByID(player, id); // 0=to 1=status 2=from 3=date 4=id 5=message

							if((" " + player.getName()+",").equals(s[2])){ // check if player is "from"
								try{
									String t = s[0];
									t = t.replaceFirst(",", "");
									// Shows the recipient without its trailing comma, followed by
									// the date and the id.
									r = r + "&3["+ t + "] &7Out, " + s[3] + " " + s[4].replaceFirst(",", "") + "\n";
								} catch (Exception e){
									player.sendMessage(msg("&cNo Mail found with this ID!"));
								}
							}
						}			
					}
			 
				} catch (IOException e) {
					player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
				} finally {
					try {
						if (br != null)br.close();
						if (fr != null)fr.close();
					} catch (IOException ex) {
						player.sendMessage(msg("&6[C++] &cAn internal Error occured! File could not be found! Please reload the plugin!"));
					}
				}
				player.sendMessage(msg(r));
			} else {
				player.sendMessage(msg("&6[C++] &cSyntax: /mail outbox"));
			}
		} else {
			getLogger().info("You only can perform this command as a player!");
		}
	}
	//--------------------------------------------------------------------------------
	
	public String msg(String msg) {
		// Turns & color codes into Minecraft's section-sign codes; every chat message here passes
		// through this method.
		return ChatColor.translateAlternateColorCodes('&', msg);
	}
}
