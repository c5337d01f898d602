/*
 * Drives the Mails plug-in through StandInServer: each test feeds lines such as "Steve mail send
 * Alex hi" to run, then checks what players were told, what the plug-in logged and the lines of
 * its store file mails.yml. Before each test, user.dir points at a new temporary folder,
 * System.out is swapped for a buffer, and a handler on the "Mails" logger collects messages. Only
 * then is the server built, because building it enables the plug-in, which creates the store and
 * logs at once. After each test all three are put back, so tests see neither each other's output
 * nor their files.
 */
package me.garriria.mails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs Mails in the stand-in server, in a fresh server folder for each test. */
class MailsTest {
    /**
     * Read once, before any test changes user.dir, so restore can put the real working directory
     * back.
     */
    private static final String WORKING_DIRECTORY = System.getProperty("user.dir");
    /**
     * Player.hasPermission matches only the exact string. Alex holds every listed node but
     * "mail.send", so aMissingNodeIsRefused can refuse his send. Bob has no entry here and so gets
     * an empty set of nodes.
     */
    private static final Map<String, Set<String>> PERMISSIONS = Map.of(
            "Steve", Set.of("mail.*"),
            "Eve", Set.of("mail.*"),
            "will", Set.of("mail.*"),
            "Alex", Set.of("mail.mail", "mail.mails", "mail.receive", "mail.archive", "mail.outbox", "mail.delete"));

    /**
     * JUnit gives each test a new empty folder, which serves as the server folder.
     */
    @TempDir
    Path folder;
    /**
     * Collects everything players are told, since Player.sendMessage prints "[name] message" to
     * System.out.
     */
    private final ByteArrayOutputStream chat = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    /**
     * JavaPlugin names its logger after the plug-in class's simple name, so this is the logger
     * Mails writes to; replies to the console end up here, not in chat.
     */
    private final Logger logger = Logger.getLogger("Mails");
    private final List<String> log = new ArrayList<>();
    /**
     * Keeps only the message text, so checks can compare against plain strings.
     */
    private final Handler logHandler = new Handler() {
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Must come before the server is built, because enabling the plug-in inside the
        // constructor already creates the store.
        System.setProperty("user.dir", folder.toString());
        // Autoflush is on so each println reaches the buffer at once.
        System.setOut(new PrintStream(chat, true, StandardCharsets.UTF_8));
        // Added before the server is built so "Mails has been enabled!" is caught.
        logger.addHandler(logHandler);
        server = new StandInServer(PERMISSIONS);
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
        // The named logger is shared across tests, so without removal, handlers from earlier tests
        // would pile up on it.
        logger.removeHandler(logHandler);
        System.setProperty("user.dir", WORKING_DIRECTORY);
    }

    /**
     * Returns only the chat produced by these lines, since the buffer is cleared first; log
     * messages keep piling up in log for the whole test.
     */
    private String run(String... lines) {
        chat.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        return chat.toString(StandardCharsets.UTF_8);
    }

    private List<String> store() throws Exception {
        return Files.readAllLines(folder.resolve("plugins/C++/mails.yml"));
    }

    @Test
    void startCreatesTheStoreAndStopDisables() throws Exception {
        assertEquals(List.of("0", "Do not delete the first line, else you will have problems with ids!"), store());
        assertTrue(log.contains("Mails has been enabled!"));
        server.stop();
        assertTrue(log.contains("Mails has been disabled!"));
    }

    @Test
    void helpListGoesToPlayersAndConsole() {
        // A bare "mail", "mail help" and an unknown subcommand all give the same list.
        String help = run("Alex mail");
        assertTrue(help.contains("[Alex] \u00a77/mail send --> Create new mail"));
        assertEquals(help, run("Alex mail help"));
        assertEquals(help, run("Alex mail unknown"));
        // From the console the same lines go to the log, without colour codes.
        run("console mail help");
        assertTrue(log.contains("/mail send --> Create new mail"));
    }

    @Test
    void sendStoresTheMailAndTellsAnOnlineTarget() throws Exception {
        // A player exists in the server only after sending a line, so this makes Alex online for
        // the send below.
        run("Alex mail");
        String sent = run("Steve mail send Alex hi, there");
        assertTrue(sent.contains("sent with id \u00a73#1\u00a77 to \u00a73Alex"));
        assertTrue(sent.contains("[Alex] \u00a76[C++] \u00a77You've got new mails!"));
        // Bob has never sent a line, so nobody is told, yet the mail is still stored.
        assertFalse(run("Steve mail send Bob later").contains("[Bob]"));
        String today = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now());
        // The newest mail goes right under the header, and the counter reads 2 after two sends.
        // The comma in "hi, there" is stored as "%20", so it does not split the comma-separated
        // fields, and each line ends with a space.
        assertEquals(List.of("2", "Bob, new, Steve, " + today + ", #2, later ",
                "Alex, new, Steve, " + today + ", #1, hi%20 there "), store().subList(0, 3));
    }

    @Test
    void mailsListsTheNewMailsOfThePlayer() {
        run("Steve mail send Alex first", "Steve mail send Bob second", "Steve mail send Alex third");
        String list = run("Alex mails");
        assertTrue(list.contains("Mails-New"));
        assertTrue(list.contains("#1,") && list.contains("#3,"));
        // Mail #2 went to Bob, so only #1 and #3 appear in Alex's list.
        assertFalse(list.contains("#2,"));
    }

    @Test
    void mailReceiveAnswersAsMails() {
        run("Steve mail send Alex hello");
        // Without an id, "mail receive" gives the same list as "mails"; with an id it reads that
        // mail, which then leaves the new list.
        assertEquals(run("Alex mails"), run("Alex mail receive"));
        assertTrue(run("Alex mail receive 1").contains("New,"));
        assertFalse(run("Alex mails").contains("#1"));
    }

    @Test
    void readingByIdArchivesForTheRecipientOnly() throws Exception {
        run("Steve mail send Alex hi there");
        // The sender may read the mail, shown as Out, and that leaves its state new; only the
        // recipient's read moves it to archive.
        assertTrue(run("Steve mails #1").contains("\u00a73[Steve]\u00a77 Out,"));
        assertTrue(store().get(1).startsWith("Alex, new, "));
        String read = run("Alex mails 1");
        assertTrue(read.contains("Mail-#1") && read.contains("New,") && read.endsWith("--> \u00a7a hi there\n"));
        assertTrue(store().get(1).startsWith("Alex, archive, "));
        assertTrue(run("Alex mails 1").contains("Archive,"));
    }

    @Test
    void archiveListsReadMails() {
        run("Steve mail send Alex first", "Steve mail send Alex second");
        // No mail has been read yet, so the archive holds no ids.
        assertFalse(run("Alex mail archive").contains("#"));
        run("Alex mails 2");
        String archive = run("Alex mail archive");
        assertTrue(archive.contains("archive,  Steve") && archive.contains("#2,"));
        assertFalse(archive.contains("#1,"));
    }

    @Test
    void outboxListsSentMails() {
        run("Steve mail send Alex first", "Eve mail send Alex second", "Steve mail send Bob third");
        String outbox = run("Steve mail outbox");
        // Only Steve's sends appear, each tagged with its recipient; Eve's #2 is left out.
        assertTrue(outbox.contains("[Alex] \u00a77Out") && outbox.contains("#1") && outbox.contains("[Bob] \u00a77Out"));
        assertFalse(outbox.contains("#2"));
        // The test checks only that will, who sent nothing, still gets a header.
        assertTrue(run("will mail outbox").contains("Mails-Archive"));
    }

    @Test
    void deleteIsForTheRecipient() throws Exception {
        run("Steve mail send Alex first", "Steve mail send Alex second");
        // The sender is refused, and ids are accepted with or without '#'.
        assertTrue(run("Steve mail delete 1").contains("You can't delete sent Mails!"));
        assertTrue(run("Alex mail delete #1").contains("Mail #1 deleted!"));
        // Lines are joined so that no line of the store may still hold "#1,".
        assertFalse(String.join("\n", store()).contains("#1,"));
        assertTrue(run("Alex mails 1").contains("No Mail found with this ID!"));
        // "x2" is not a number, so the syntax line comes back.
        assertTrue(run("Alex mail delete x2").contains("Syntax: /mail delete [id]"));
    }

    @Test
    void unknownIdIsNotFound() {
        run("Steve mail send Alex first");
        // An id beyond the counter gets the same not-found reply for both reading and deleting.
        assertTrue(run("Alex mails 9").contains("No Mail found with this ID!"));
        assertTrue(run("Alex mail delete 9").contains("No Mail found with this ID!"));
    }

    @Test
    void aStrangerCanNeitherReadNorDelete() throws Exception {
        run("Steve mail send Alex secret");
        // Eve is neither sender nor recipient; both refusals leave the mail new.
        assertTrue(run("Eve mails 1").contains("You don't have permission to read this Mail"));
        assertTrue(run("Eve mail delete 1").contains("You don't have permission to delete this Mail"));
        assertTrue(store().get(1).startsWith("Alex, new, "));
    }

    @Test
    void aMissingNodeIsRefused() throws Exception {
        String refused = "Sorry, you dont have enough permissions to perform this command!";
        assertTrue(run("Bob mail").contains(refused));
        assertTrue(run("Bob mails").contains(refused));
        assertTrue(run("Alex mail send Steve hi").contains(refused));
        // The counter staying at 0 shows nothing was stored.
        assertEquals("0", store().get(0));
    }

    @Test
    void tooFewWordsGiveTheSendSyntax() throws Exception {
        // A target with no message, or no target at all, uses no id.
        assertTrue(run("Steve mail send").contains("Syntax: /mail send [target] [message]"));
        assertTrue(run("Steve mail send Alex").contains("Syntax: /mail send [target] [message]"));
        assertEquals("0", store().get(0));
    }

    @Test
    void theConsoleIsToldToBeAPlayer() throws Exception {
        run("console mails", "console mail send Alex hi");
        // Each of the two commands logs the reply once.
        assertEquals(2, log.stream().filter("You only can perform this command as a player!"::equals).count());
        assertEquals("0", store().get(0));
    }

    @Test
    void aStoreFolderThatCannotBeMadeDisablesThePlugin() throws Exception {
        // A plain file named "plugins" blocks creating the plugins folder, so enabling fails, and
        // the plug-in logs the error and disables itself.
        Path other = Files.createDirectory(folder.resolve("other"));
        Files.createFile(other.resolve("plugins"));
        System.setProperty("user.dir", other.toString());
        // Built again with user.dir on the new folder; restore still sets user.dir back afterward.
        server = new StandInServer(PERMISSIONS);
        assertTrue(log.contains("An internal error occured: Folder could not be created, disabeling C++"));
        assertTrue(log.contains("Mails has been disabled!"));
    }
}
