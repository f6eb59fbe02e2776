/*
 * Tests the app-server discovery actions against fake Apache and Tomcat layouts built in a
 * temporary folder, reading back the installer variables they set through the stub InstallerProxy.
 * Most tests subclass FindAppServer anonymously so that its findAppServer runs a single step, such
 * as reading one config file, scanning chosen folders or setting tomcatHome, and then let install
 * drive it. Two tests use the real system: one records a package in a private rpm database and
 * runs the Linux action in a child JVM, the other starts a process whose path looks like Apache's.
 */
package com.novell.eguide.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindAppServerTest {

    /**
     * A fresh folder is created for each test, so each test gives every tomcat() name only once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rpmRouteReadsThePackagedConfig() throws Exception {
        File dir = tmp.getRoot();
        // The config goes in by its absolute path, and the spec installs it at that same path
        // under the build root and lists it with %config, so the package database records this
        // exact file.
        File conf = write(new File(dir, "conf/httpd.conf"), "ServerName rpm.example.test\nPort 8080\n");
        String confDir = conf.getParent();
        // Version 2.4.9 here is what the test expects back as "Apache 2.4.9".
        File spec = write(new File(dir, "httpd.spec"), "Name: httpd\nVersion: 2.4.9\nRelease: 1\nSummary: t\n"
                + "License: none\nBuildArch: noarch\n%description\nt\n%install\nmkdir -p %{buildroot}" + confDir
                + " && cp " + conf + " %{buildroot}" + confDir + "/\n%files\n%config " + conf + "\n");
        File home = tmp.newFolder("home");
        String db = dir + "/db";
        // This private HOME points _dbpath at a database in the temporary folder, so rpm calls
        // made with this HOME, including those of the child JVM below, use it instead of the
        // system database.
        write(new File(home, ".rpmmacros"), "%_dbpath " + db + "\n");
        // rpmbuild names its output Name-Version-Release.BuildArch.rpm under _topdir, which is the
        // path the install step below depends on.
        run(home, "rpmbuild", "-bb", "--define", "_topdir " + dir + "/build", spec.getPath());
        run(home, "rpm", "--dbpath", db, "--initdb");
        // --justdb records the package without writing its files, which already exist, and
        // --nodeps skips dependency checks.
        run(home, "rpm", "--dbpath", db, "-i", "--justdb", "--nodeps", dir + "/build/RPMS/noarch/httpd-2.4.9-1.noarch.rpm");

        // The action runs in a separate JVM through InstallerHost, so that the private HOME
        // applies to it; InstallerHost prints the variables as NAME=value lines sorted by name.
        String out = run(home, System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "InstallerHost", "com.novell.eguide.install.FindAppServerOnLinux");
        // endsWith allows extra variables that sort before HOST_NAME, and the full output is the
        // failure message.
        assertTrue(out, out.endsWith("HOST_NAME=rpm.example.test\nWEB_SERVER_NAME=Apache 2.4.9\nWEB_SERVER_PORT=8080\n"));
    }

    @Test
    public void psRouteFindsRunningApacheAndIncludedTomcat() throws Exception {
        File dir = tmp.getRoot();
        File httpd = new File(dir, "apache2/bin/httpd");
        httpd.getParentFile().mkdirs();
        // A copy of sleep named httpd, with apache2/conf/httpd.conf beside its bin folder, makes a
        // running process with an Apache-like path.
        Files.copy(new File("/bin/sleep").toPath(), httpd.toPath());
        httpd.setExecutable(true);
        File tomcat = tomcat("tomcat");
        File inc = write(new File(tomcat, "conf/auto/mod_jk.conf-auto"), "");
        write(new File(dir, "apache2/conf/httpd.conf"), "Include " + inc + "\n");
        // The 600-second sleep outlasts the test, and the finally block kills it even when the
        // assertion fails.
        Process p = new ProcessBuilder(httpd.getAbsolutePath(), "600").start();
        try {
            InstallerProxy proxy = new InstallerProxy();
            new FindAppServerOnLinux().install(proxy);
            // An Include pointing into tomcat/conf/auto is expected to yield Tomcat with its
            // webapps folder as install dir, its conf folder, and that Include file as the config
            // file.
            assertEquals("Apache|Tomcat|" + tomcat + "/webapps|true|true|" + tomcat + "/conf|" + inc,
                    proxy.substitute("$WEB_SERVER_NAME$|$APP_SERVER_NAME$|$USER_INSTALL_DIR$|$FOUND_APP_SERVER$|"
                            + "$AUTO_CONFIGURE$|$USER_MAGIC_FOLDER_1$|$APP_SERVER_CONFIG_FILE$"));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void configRules() throws Exception {
        File inc = write(new File(tomcat("tomcat"), "conf/mod_jk.conf-serv"), "");
        // A Port line with no value and a blank line come before the real directives; the expected
        // result still has an empty port and AUTO_CONFIGURE unset.
        File conf = write(new File(tmp.getRoot(), "httpd.conf"),
                "Port\n\nServerName cfg.example.test\nPort 80\nInclude " + inc + "\n");
        InstallerProxy proxy = readConfig(conf);
        assertEquals("cfg.example.test||" + inc + "||Tomcat", proxy.substitute(
                "$HOST_NAME$|$WEB_SERVER_PORT$|$EDIT_APACHE_CONFIG_FILE$|$AUTO_CONFIGURE$|$APP_SERVER_NAME$"));

        // A config file that does not exist sets no variables at all.
        assertTrue(readConfig(new File(tmp.getRoot(), "missing.conf")).getVariables().isEmpty());
    }

    @Test
    public void tomcatThroughJkWorkers() throws Exception {
        File tomcat = tomcat("tomcat");
        File workers = write(new File(tmp.getRoot(), "jk/workers.properties"), "workers.tomcat_home=" + tomcat + "\n");
        // All three must find the same Tomcat: through a workers file naming workers.tomcat_home,
        // through a workers path inside Tomcat's conf that does not exist, and through a
        // workers.properties lying in the same folder as a config with no JK directive.
        File[] confs = {
            write(new File(tmp.getRoot(), "named/httpd.conf"), "JKWorkersFile " + workers + "\n"),
            write(new File(tmp.getRoot(), "fallback/httpd.conf"), "JKWorkersFile " + tomcat + "/conf/none.properties\n"),
            write(new File(tmp.getRoot(), "jk/httpd.conf"), "ServerName jk.example.test\n") };
        for (int i = 0; i < confs.length; i++) {
            assertEquals(confs[i].getPath(), "Tomcat|" + tomcat + "/webapps|" + tomcat + "/conf",
                    readConfig(confs[i]).substitute("$APP_SERVER_NAME$|$USER_INSTALL_DIR$|$USER_MAGIC_FOLDER_1$"));
        }
        // The workers path sits in a conf folder whose parent has no webapps, so no install dir is
        // set.
        File noWebapps = write(new File(tmp.getRoot(), "noWebapps/conf/httpd.conf"), "JKWorkersFile " + tmp.getRoot() + "/noWebapps/conf/none\n");
        assertEquals("", readConfig(noWebapps).substitute("$USER_INSTALL_DIR$"));
    }

    @Test
    public void findApacheWebServerSearchesTheUsualDirectories() throws Exception {
        write(new File(tmp.getRoot(), "apache/conf/httpd.conf"), "ServerName dirs.example.test\nPort 8082\n");
        InstallerProxy proxy = install(new FindAppServer() {
            public void findAppServer() {
                // Only the temporary root is searched, so apache/conf/httpd.conf under it is the
                // only candidate.
                searchDirs = new String[] { tmp.getRoot().getPath() };
                findApacheWebServer();
            }
        });
        assertEquals("Apache|dirs.example.test|8082", proxy.substitute("$WEB_SERVER_NAME$|$HOST_NAME$|$WEB_SERVER_PORT$"));
    }

    @Test
    public void installPublishesTomcatHome() throws Exception {
        // Only a Tomcat home holding conf/jk/workers2.properties is expected to publish
        // URI_WORKERMAP; the plain home leaves it empty.
        File withMap = tomcat("withMap");
        write(new File(withMap, "conf/jk/workers2.properties"), "");
        assertEquals(withMap + "/conf|" + withMap + "/conf/jk/workers2.properties",
                withTomcatHome(withMap).substitute("$USER_MAGIC_FOLDER_1$|$URI_WORKERMAP$"));
        File plain = tomcat("plain");
        assertEquals(plain + "/conf|", withTomcatHome(plain).substitute("$USER_MAGIC_FOLDER_1$|$URI_WORKERMAP$"));
    }

    private InstallerProxy withTomcatHome(final File home) throws Exception {
        return install(new FindAppServer() {
            public void findAppServer() {
                tomcatHome = home.getPath();
            }
        });
    }

    private InstallerProxy readConfig(final File conf) throws Exception {
        return install(new FindAppServer() {
            public void findAppServer() {
                readApacheConfigFile(conf.getPath());
            }
        });
    }

    /**
     * A new proxy for each call keeps every assertion to the variables of one action.
     */
    private static InstallerProxy install(FindAppServer action) throws Exception {
        InstallerProxy proxy = new InstallerProxy();
        action.install(proxy);
        return proxy;
    }

    /** A Tomcat home with conf and webapps. */
    private File tomcat(String name) throws Exception {
        File home = tmp.newFolder(name);
        new File(home, "conf").mkdir();
        new File(home, "webapps").mkdir();
        return home;
    }

    /**
     * Parent folders are made first, and the file is returned so callers can nest write in
     * expressions.
     */
    private static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Runs a command with HOME set and returns its standard output; it must exit 0. */
    private static String run(File home, String... cmd) throws Exception {
        // Standard error goes straight to the test log, and standard output is read to its end
        // before waitFor, so the child cannot block on a full pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
        pb.environment().put("HOME", home.getPath());
        Process p = pb.start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        assertEquals(cmd[0] + ": " + out, 0, p.waitFor());
        return out.toString();
    }
}
