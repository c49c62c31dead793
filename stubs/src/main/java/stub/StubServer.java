// Stand-in for the app's own server (the PHP scripts it calls and the FTP store),
// which can't be had here. Written from the app's calls; not part of the app. HTTP on port 80
// (any host name), FTP on port 21 (Apache FtpServer). Users and relations live in memory for one
// run; FTP files and the mails it would send live on disk under the data folder given as args[0].
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on one context and an FTP server whose two accounts, the fixed name with a password
 * drawn at start and anonymous, both get write permission and share the data folder's ftp
 * directory as home; a USER command with no argument is run as USER anonymous. Each HTTP request
 * is routed by the last path segment to one handler, which runs under a lock on this object and
 * reads and changes the in-memory users and relations. A handler either returns its answer or
 * throws Fail, whose message is sent instead, with status 200 and a trailing newline. Mails are
 * written as numbered files in the outbox folder.
 */
public class StubServer {

    /** The one FTP account handed out in cm_checkonstart (FTPUSER/FTPPSWRD). */
    static final String FTP_USER = "moneyftp";

    static final String[] QUESTIONS_EN = {
        "What is the name of your first pet?", "What is your mother's maiden name?",
        "In which city were you born?", "What was the make of your first car?",
        "What is your favourite dish?"};
    static final String[] QUESTIONS_RU = {
        "Как звали вашего первого питомца?", "Девичья фамилия вашей матери?",
        "В каком городе вы родились?", "Какой марки была ваша первая машина?",
        "Ваше любимое блюдо?"};

    static final class User {
        String name, password, mail, question, answer, country, primary;
        long lastUpdate; // from cm_updateDB_date, 0 until then
    }

    static final class Relation {
        final int id;
        final User inviter, invitee;
        String state = "set"; // set = pending, use = accepted, declined

        Relation(int id, User inviter, User invitee) {
            this.id = id;
            this.inviter = inviter;
            this.invitee = invitee;
        }

        boolean live() {
            return state.equals("set") || state.equals("use");
        }
    }

    /** Thrown by a script for a failed request; the message becomes the one-line answer. */
    static final class Fail extends Exception {
        Fail(String message) {
            super("Error: " + message);
        }
    }

    private final Map<String, User> users = new HashMap<>(); // key: lower-case name
    private final List<Relation> relations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Path outbox, ftpRoot, excelDir;
    private final String ftpPassword = randomWord(12);
    private int mailCount;

    StubServer(Path data) throws IOException {
        outbox = Files.createDirectories(data.resolve("outbox"));
        ftpRoot = Files.createDirectories(data.resolve("ftp"));
        // The app uses the absolute FTP paths /ftp/pets_money/<DB>_<user> and /ftp/pets_money/excel/.
        excelDir = Files.createDirectories(ftpRoot.resolve("ftp/pets_money/excel"));
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "target/data").toAbsolutePath();
        StubServer s = new StubServer(data);
        s.startFtp(Integer.getInteger("ftp.port", 21));
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("http.port", 80)), 0);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stub server: data " + data + ", FTP account " + FTP_USER);
    }

    // ---------------------------------------------------------------- FTP

    void startFtp(int port) throws Exception {
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory(); // no file: in memory
        UserManager um = umf.createUserManager();
        List<Authority> write = List.of(new WritePermission());
        for (String[] account : new String[][] {{FTP_USER, ftpPassword}, {"anonymous", null}}) {
            BaseUser u = new BaseUser();
            u.setName(account[0]);
            u.setPassword(account[1]);
            u.setHomeDirectory(ftpRoot.toString());
            u.setAuthorities(write);
            um.save(u);
        }
        FtpServerFactory sf = new FtpServerFactory();
        sf.setUserManager(um);
        ListenerFactory lf = new ListenerFactory();
        lf.setPort(port);
        sf.addListener("default", lf.createListener());
        ConnectionConfigFactory ccf = new ConnectionConfigFactory();
        ccf.setMaxLogins(100);
        ccf.setMaxAnonymousLogins(100);
        sf.setConnectionConfig(ccf.createConnectionConfig());
        // Before the app has learned the account it logs in with "" / "": commons-net sends a bare
        // "USER ", which FtpServer rejects as a syntax error. Take an empty user name as anonymous.
        Command user = new USER();
        CommandFactoryFactory cff = new CommandFactoryFactory();
        cff.addCommand("USER", (session, context, request) -> user.execute(session, context,
                request.getArgument() == null ? new DefaultFtpRequest("USER anonymous") : request));
        sf.setCommandFactory(cff.createCommandFactory());
        sf.createServer().start();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String answer;
        try {
            synchronized (this) {
                answer = run(script, q);
            }
        } catch (Fail f) {
            answer = f.getMessage();
        } catch (RuntimeException | IOException e) {
            answer = "Error: server failure " + e;
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The app encodes typed values with Uri.encode (a space as %20), so a bare '+' is kept as is and bad escapes stay raw. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v).trim());
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    String run(String script, Map<String, String> q) throws Fail, IOException {
        switch (script) {
            case "ca_getQuestions.php": return questions(q);
            case "cm_signup.php": return signup(q);
            case "cm_getuser.php": return getUser(q);
            case "cm_checkonstart.php": return checkOnStart(q);
            case "cm_recovery_pswrd.php": return recovery(q);
            case "cm_changeUserData.php": return changeUserData(q);
            case "cm_invite.php": return invite(q);
            case "cm_inviteupdate.php": return inviteUpdate(q);
            case "cm_setprimary.php": return setPrimary(q);
            case "cm_is_primary_user.php": return isPrimary(q);
            case "cm_updateDB_date.php": return updateDate(q);
            case "cm_sendattach.php": return sendAttach(q);
            default: throw new Fail("unknown script " + script);
        }
    }

    /**
     * The one answer of several lines: `index#question`, indexes 1..n. The app keys its table by
     * the text after '#', lists those keys in QuestionDialog and sends the part before '#' as qu.
     */
    String questions(Map<String, String> q) {
        String[] list = "ru".equalsIgnoreCase(q.get("l")) ? QUESTIONS_RU : QUESTIONS_EN;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) sb.append(i > 0 ? "\n" : "").append(i + 1).append('#').append(list[i]);
        return sb.toString();
    }

    String signup(Map<String, String> q) throws Fail {
        String name = need(q, "us"), password = need(q, "pa"), mail = need(q, "ma");
        if (!name.matches("\\S+")) throw new Fail("user name must not contain spaces");
        if (users.containsKey(key(name))) throw new Fail("user " + name + " already exists");
        String question = q.getOrDefault("qu", "");
        if (!question.matches("\\d+") || Integer.parseInt(question) < 1 || Integer.parseInt(question) > QUESTIONS_EN.length)
            throw new Fail("choose a security question");
        User u = new User();
        u.name = name;
        u.password = password;
        u.mail = mail;
        u.question = question;
        u.answer = need(q, "an").toLowerCase(Locale.ROOT);
        u.country = q.getOrDefault("cou", "");
        u.primary = q.getOrDefault("andr", "");
        users.put(key(name), u);
        return "OK: user " + name + " registered";
    }

    String getUser(Map<String, String> q) throws Fail {
        User u = login(q, "pa");
        String device = q.getOrDefault("android_id", "");
        if ("0".equals(q.get("toprim"))) u.primary = device;
        return device.equals(u.primary) ? "OK Primary" : "OK";
    }

    String checkOnStart(Map<String, String> q) throws Fail {
        User u = user(q, "us");
        List<String> records = new ArrayList<>();
        for (Relation r : relations) {
            if (!r.live() || (r.inviter != u && r.invitee != u)) continue;
            User other = r.inviter == u ? r.invitee : r.inviter;
            records.add(String.join(" ", "RELATION", r.state, r.inviter.name, String.valueOf(r.id),
                    other.name, String.valueOf(other.lastUpdate)));
        }
        if (!q.getOrDefault("andr", "").equals(u.primary)) records.add("IDENTIFICATION NO");
        records.add("FTPUSER " + FTP_USER);
        records.add("FTPPSWRD " + ftpPassword);
        return String.join("<BR>", records);
    }

    String recovery(Map<String, String> q) throws Fail, IOException {
        User u = user(q, "us");
        if (!u.mail.equalsIgnoreCase(q.getOrDefault("ma", ""))
                || !u.question.equals(q.getOrDefault("qu", ""))
                || !u.answer.equals(q.getOrDefault("an", "").toLowerCase(Locale.ROOT)))
            throw new Fail("mail, question or answer does not match");
        u.password = randomWord(8);
        mail(u.mail, "Money password recovery", null,
                "A new password was set for user " + u.name + ": " + u.password);
        return "OK: a new password was sent to " + u.mail;
    }

    String changeUserData(Map<String, String> q) throws Fail {
        User u = login(q, "pao");
        u.password = need(q, "pan");
        u.mail = need(q, "ma");
        return "OK: user data of " + u.name + " changed";
    }

    String invite(Map<String, String> q) throws Fail, IOException {
        User invitee = user(q, "us"), inviter = user(q, "me");
        if (invitee == inviter) throw new Fail("a user cannot invite himself");
        if (!invitee.mail.equalsIgnoreCase(q.getOrDefault("ma", "")))
            throw new Fail("mail does not match user " + invitee.name);
        for (Relation r : relations)
            if (r.live() && (r.inviter == inviter && r.invitee == invitee || r.inviter == invitee && r.invitee == inviter))
                throw new Fail(inviter.name + " and " + invitee.name + " are already related");
        Relation r = new Relation(relations.size() + 1, inviter, invitee);
        relations.add(r);
        mail(invitee.mail, "Money invitation", null, inviter.name + " invites you, " + invitee.name
                + ", to share Money data. Start the app to accept or decline the invitation.");
        return "OK: invitation sent to " + invitee.name;
    }

    String inviteUpdate(Map<String, String> q) throws Fail {
        String rec = q.getOrDefault("rec", "");
        Relation r = relations.stream().filter(x -> String.valueOf(x.id).equals(rec)).findFirst()
                .orElseThrow(() -> new Fail("unknown relation " + rec));
        if (!r.state.equals("set")) throw new Fail("relation " + rec + " was already answered");
        switch (q.getOrDefault("val", "")) {
            case "2": r.state = "use"; break;
            case "1": r.state = "declined"; break;
            default: throw new Fail("unknown value " + q.get("val"));
        }
        return "OK: relation " + rec + " " + r.state;
    }

    String setPrimary(Map<String, String> q) throws Fail {
        User u = login(q, "pa");
        u.primary = need(q, "android_id");
        return "OK";
    }

    String isPrimary(Map<String, String> q) throws Fail {
        User u = user(q, "us");
        if (!q.getOrDefault("android_id", "").equals(u.primary)) throw new Fail("not the primary device");
        return "OK";
    }

    String updateDate(Map<String, String> q) throws Fail {
        User u = user(q, "us");
        try {
            u.lastUpdate = Long.parseLong(q.getOrDefault("time", ""));
        } catch (NumberFormatException e) {
            throw new Fail("bad time " + q.get("time"));
        }
        return "OK";
    }

    String sendAttach(Map<String, String> q) throws Fail, IOException {
        User u = user(q, "us");
        String prefix = key(u.name) + "_";
        File[] files = excelDir.toFile().listFiles(f -> f.isFile() && key(f.getName()).startsWith(prefix));
        Optional<File> newest = files == null ? Optional.empty()
                : Arrays.stream(files).max(Comparator.comparingLong(File::lastModified));
        if (newest.isEmpty()) throw new Fail("no report uploaded for " + u.name);
        mail(u.mail, "Money report", newest.get().toPath(),
                "The Money report of " + u.name + " is attached.");
        return "OK: report sent to " + u.mail;
    }

    // ---------------------------------------------------------------- helpers

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    static String need(Map<String, String> q, String k) throws Fail {
        String v = q.get(k);
        if (v == null || v.isEmpty()) throw new Fail("missing " + k);
        return v;
    }

    User user(Map<String, String> q, String k) throws Fail {
        String name = q.getOrDefault(k, "");
        User u = users.get(key(name));
        if (u == null) throw new Fail("unknown user " + name);
        return u;
    }

    User login(Map<String, String> q, String passwordKey) throws Fail {
        User u = user(q, "us");
        if (!u.password.equals(q.get(passwordKey))) throw new Fail("wrong password");
        return u;
    }

    String randomWord(int length) {
        String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    /** No mail server can be had: each mail goes to <data>/outbox/ as one file. */
    void mail(String to, String subject, Path attachment, String body) throws IOException {
        String text = "To: " + to + "\nSubject: " + subject + "\nAttachment: "
                + (attachment == null ? "none" : attachment.toAbsolutePath()) + "\n\n" + body + "\n";
        String file = String.format("mail-%04d-%d.txt", ++mailCount, System.currentTimeMillis());
        Files.writeString(outbox.resolve(file), text, StandardCharsets.UTF_8);
    }
}
