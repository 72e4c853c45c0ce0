/*
 * Turns the command line into phone.* system properties and runs PhoneRun under JUnit, exiting
 * with 0 on success and 1 otherwise. Arguments are read in pairs; the repeatable options gather
 * their values one per line, and a trailing unpaired argument is ignored.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plays the phone: runs the app on Robolectric as Android would (the Application from the manifest, then
 * the launcher activity, or the component named on the command line) with the engine stand-in, and
 * prints what the screen shows, the notifications posted and the engine messages both ways.
 *
 * <pre>
 * (no arguments)                       the launcher, as a tap on the app's icon
 * --activity CLASS | --service CLASS | --broadcast ACTION [--component CLASS]
 * --action ACTION  --data URI  --extra KEY=VALUE (repeatable; true/false and integers are typed)
 * --engine TAG=JSON (repeatable)       a report the engine stand-in sends once the app is up
 * --command TAG=JSON (repeatable)      a command sent to the engine through the app's client
 * --page JSON (repeatable)             a message the page posts to the app, as on a tap, once the page is up
 * --key NAME (repeatable)              a key pressed on the screen with the page, after those (e.g. back)
 * --tap TITLE                          after all that, the user taps the notification button of that title
 * --news JSON                          the news server stand-in serves these messages; the engine names it
 * --process :vpnservice               run as the app's VPN service process (the tunnel's handlers)
 * --vpn granted                        the user has allowed the VPN (the client then starts its service)
 * --vpn refused                        the user refuses the VPN when asked (the consent screen's answer)
 * </pre>
 */
public final class Phone {
    private Phone() {
    }

    public static void main(String[] args) {
        // the repeatable options: phone.<option> holds their values, one a line
        Map<String, StringBuilder> lists = new HashMap<>();
        for (String option : new String[] {"extra", "engine", "command", "page", "key"}) {
            lists.put(option, new StringBuilder());
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            String key = args[i].replaceFirst("^--", "");
            if (lists.containsKey(key)) {
                lists.get(key).append(args[i + 1]).append('\n');
            } else {
                System.setProperty("phone." + key, args[i + 1]);
            }
        }
        lists.forEach((option, values) -> System.setProperty("phone." + option, values.toString()));
        Result result = new JUnitCore().run(PhoneRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
