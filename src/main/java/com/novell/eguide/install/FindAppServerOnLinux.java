/*
 * Discovers Apache on Linux by asking rpm, trying the novell-httpd, apache and httpd packages in
 * that order and stopping at the first that lists an httpd.conf. A found package sets
 * webServerName to Apache plus its version and has its configuration parsed; when none is found,
 * the running-process search from the base class is used instead.
 */
package com.novell.eguide.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
* Linux implementation of the Apache/Tomcat auto-discovery workflow.
*
*/
public class FindAppServerOnLinux extends FindAppServer {
    public void findAppServer() {
        String apacheConfDir = null;
        String apacheVersion = null;
        try {
            Process p;
            OutputStreamWriter input;
            BufferedReader output;

            // try novell-httpd first; if it is found, the other lookups are skipped

            System.out.println("Is it novell Apache");
            p = Runtime.getRuntime().exec("sh");
            input = new OutputStreamWriter(p.getOutputStream());
            output = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Both queries go to one sh in a single write; the first output line is the packaged
            // httpd.conf path and the second is the Version value, e.g. a line "Version : 2.2.3"
            // gives 2.2.3 from awk's third field. A package that is not installed prints nothing
            // that passes fgrep, so readLine returns null.
            input.write("rpm -qc novell-httpd|fgrep httpd.conf\nrpm -qi novell-httpd|fgrep Version|awk '{print $3}'\n");

            input.close();
            apacheConfDir = output.readLine();
            apacheVersion = output.readLine();
            p.destroy();

            // did not find novell-httpd, lets try regular apache
            if (apacheConfDir == null) {
                System.out.println("Look for apache");
                p = Runtime.getRuntime().exec("sh");
                input = new OutputStreamWriter(p.getOutputStream());
                output = new BufferedReader(new InputStreamReader(p.getInputStream()));

                // this command lists packaged files
                input.write("rpm -qc apache|fgrep httpd.conf\nrpm -qi apache|fgrep Version|awk '{print $3}'\n");

                input.close();
                apacheConfDir = output.readLine();
                apacheVersion = output.readLine();
                p.destroy();
            }
            // did not find apache, lets try httpd
            if (apacheConfDir == null) {
                System.out.println("Look for httpd");
                p = Runtime.getRuntime().exec("sh");
                input = new OutputStreamWriter(p.getOutputStream());
                output = new BufferedReader(new InputStreamReader(p.getInputStream()));

                // this command lists packaged files
                input.write("rpm -qc httpd|fgrep httpd.conf\nrpm -qi httpd|fgrep Version|awk '{print $3}'\n");

                input.close();
                apacheConfDir = output.readLine();
                apacheVersion = output.readLine();
                p.destroy();
            }
            System.out.println("config file = " + apacheConfDir);
            System.out.println("Version = " + apacheVersion);

        }
        catch (IOException ex) {
            // If sh cannot run, apacheConfDir keeps whatever an earlier query found, so a failure
            // before any result falls back to the process search.
            System.out.println("got IOException from rpm command");
        }
        if (apacheConfDir != null) {
            webServerName = "Apache " + apacheVersion;
            readApacheConfigFile(apacheConfDir);
        }
        else {
            findApacheOnUnix();
        }
    }
}
