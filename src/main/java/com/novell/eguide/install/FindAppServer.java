/*
 * Discovers an Apache web server and a Tomcat application server on the local machine and hands
 * what it finds to the installer as variables. install stores the installer proxy, lets the
 * subclass's findAppServer locate an Apache configuration, using helpers here that read running
 * processes or probe fixed directories, and then publishes each result field that discovery filled
 * in. findApacheTomcatInfo is the shared parser: it reads ServerName, Port and Include lines, and
 * when no Include leads to a Tomcat webapps folder, it falls back to JkWorkersFile and a
 * neighbouring workers.properties. The fields are the state shared between discovery and install,
 * so they must be filled before install publishes them.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* Abstract class for finding web server and application server
* properties in a Tomcat/Apache configuration on a single machine.
* Make subclasses that call the correct systems commands for each OS type.
* 
* When the install runs, this discovers the Apache and Tomcat paths and
* configuration settings and passes them to the installer as variables.
*
*/
public abstract class FindAppServer extends CustomCodeAction {

    /**
     * Roots combined with each tryDirs entry in findApacheWebServer, e.g. "/usr/local" plus
     * "/apache/conf" gives /usr/local/apache/conf/httpd.conf.
     */
    String[] searchDirs = { "/etc", "/opt", "/var", "/usr", "/usr/local", "/home" };

    /**
     * Assigned by install before findAppServer runs; the parsing helpers call setVariable and
     * substitute on it, so they rely on install having run first.
     */
    InstallerProxy proxy;
    /**
     * These fields carry discovery results from findAppServer and its helpers to install, which
     * publishes only those that are non-null or true.
     */
    String webServerName = null;
    String appServerName = null;
    String appServerConfigFile = null;
    String installDir = null;
    boolean autoConfigure = false;
	boolean foundAppServer = false;
	String tomcatHome = null;
	String tomcatConfigDir = null;

	/**
	 * Subclasses locate the Apache configuration here and fill in the result fields; it runs after
	 * proxy is set, so the helpers may write variables through it.
	 */
	public abstract void findAppServer();

    /**
     * Order matters: proxy is assigned before findAppServer because the helpers write variables
     * such as HOST_NAME straight through it, while the remaining fields are published only after
     * discovery finishes. A variable whose field was not found is left untouched.
     */
    public void install(InstallerProxy installerProxy) throws InstallException {
        proxy = installerProxy;
        findAppServer();
        if (webServerName != null) {
            installerProxy.setVariable("WEB_SERVER_NAME", webServerName);
            System.out.println("WEB_SERVER_NAME=" + webServerName);
        }
        if (appServerName != null) {
            installerProxy.setVariable("APP_SERVER_NAME", appServerName);
            System.out.println("APP_SERVER_NAME=" + appServerName);
        }
        if (appServerConfigFile != null) {
            installerProxy.setVariable("APP_SERVER_CONFIG_FILE", appServerConfigFile);
            System.out.println("APP_SERVER_CONFIG_FILE=" + appServerConfigFile);
        }
        if (installDir != null) {
            installerProxy.setVariable("USER_INSTALL_DIR", installDir);
            System.out.println("USER_INSTALL_DIR=" + installDir);
        }
        if (foundAppServer) {
            installerProxy.setVariable("FOUND_APP_SERVER", "true");
            System.out.println("FOUND_APP_SERVER=true");
        }
        if (autoConfigure) {
            installerProxy.setVariable("AUTO_CONFIGURE", "true");
            System.out.println("AUTO_CONFIGURE=true");
        }
		
		
		// The conf folder under tomcatHome becomes USER_MAGIC_FOLDER_1 only if it is a directory,
		// and URI_WORKERMAP is set only if conf/jk/workers2.properties is a file, e.g. /opt/tomcat
		// gives /opt/tomcat/conf/jk/workers2.properties.
		if (tomcatHome != null) {
		    System.out.println("tomcatHome = "+tomcatHome);
		    String configDir = tomcatHome+File.separator+"conf";
		    File dirFile = new File(configDir);
		    if (dirFile.isDirectory()) {
    			installerProxy.setVariable("USER_MAGIC_FOLDER_1", configDir);
				System.out.println("Setting USER_MAGIC_FOLDER_1 to " +
				installerProxy.substitute("$USER_MAGIC_FOLDER_1$"));
				String wmapFile = 
					configDir+File.separator+"jk"+File.separator+"workers2.properties";
				File wmapFileFile = new File(wmapFile);
				if (wmapFileFile.isFile()) {
					installerProxy.setVariable("URI_WORKERMAP",wmapFile);
					System.out.println("Setting URI_WORKERMAP to " +
					installerProxy.substitute("$URI_WORKERMAP$"));
				}
			}
		}
    }

    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    }

    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

	/**
	 * Subpaths appended to every searchDirs root to form candidate httpd.conf locations.
	 */
	private static String[] tryDirs = 
		{ "/apache", "/apache/conf", "/httpd/conf", "/httpd" };

    /**
     * Finds the Apache root from running httpd processes: the ps pipeline prints the command
     * column, strips the trailing /bin/httpd and sorts unique lines, so
     * /usr/local/apache/bin/httpd yields /usr/local/apache. The configuration is then taken from
     * conf/httpd.conf under that root, or from httpd.conf directly in it when there is no conf
     * folder.
     */
    protected void findApacheOnUnix() {
        System.out.println("findApacheonUnix");
        String apacheDir;
        // try to find where Apache is running by parsing the ps command output
		try {
			Process ps = Runtime.getRuntime().exec("sh");
			OutputStreamWriter input = new OutputStreamWriter(ps.getOutputStream());
			BufferedReader output = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			// this command lists processes
			input.write("ps -ef|grep '/bin/httpd'|awk '{print $8}'|sort -u|sed 's:/bin/httpd::'");
			// Closing stdin gives sh end of input, so it runs the pipeline and exits; readLine
			// then sees the pipeline's output.
			input.close();
			// Only the first line is read, so with several distinct Apache roots the one that
			// sorts first wins.
			apacheDir = output.readLine();
			ps.destroy();
			// sed has already cut "/bin/httpd", so a line that is an Apache directory is told by its
			// leading "/". Field 9 is tried next when there is no output or the line is not a path,
			// e.g. when a ps column before the command splits into two words.
			int found = apacheDir == null ? -1 : apacheDir.indexOf("/");
			System.out.println("apache dir with 8 " + apacheDir);
			if (apacheDir == null || found == -1) {
				ps = Runtime.getRuntime().exec("sh");
				input = new OutputStreamWriter(ps.getOutputStream());
				output = new BufferedReader(new InputStreamReader(ps.getInputStream()));
				// this command lists processes
				input.write("ps -ef|grep '/bin/httpd'|awk '{print $9}'|sort -u|sed 's:/bin/httpd::'");
				input.close();
				apacheDir = output.readLine();
				ps.destroy();
				System.out.println("apache dir with 9 " + apacheDir);
                                               
			}
			if (apacheDir != null) {
				System.out.println("Found Apache executing from "+apacheDir);
				File httpFile = new File(apacheDir);
				if (httpFile.isDirectory()) {
	    		
		      		// first look for config path under conf
	      			File testFile = new File(httpFile,"conf");
	      			if (testFile.isDirectory())
	        			httpFile = testFile;

	      			File configFile = new File(httpFile,"httpd.conf");
	      			// webServerName is set only when a readable httpd.conf is found, so a running
	      			// httpd without one leaves it null.
	      			if (configFile.isFile() && configFile.canRead()) {
	      				webServerName = "Apache";
					findApacheTomcatInfo(configFile);
	      			}
	    		}
			}
		} catch (IOException ex) {
	    		// If sh cannot be started, nothing is set and the result fields stay as they were.
	    		System.out.println("got IOException from ps command");
		}
    }

    /**
     * Probes every searchDirs root with every tryDirs suffix, e.g. /etc/httpd/conf/httpd.conf. The
     * break ends only the inner loop, so later roots are still tried and a later match is parsed
     * again, its values replacing earlier ones.
     */
    protected void findApacheWebServer() {
      // look for httpd.conf under the usual directories
  		for (int s=0;s<searchDirs.length;s++) {
		    for (int t=0;t<tryDirs.length;t++) {
      			String fname = searchDirs[s] + tryDirs[t] + "/httpd.conf";
      			File cfile = new File(fname);
      			if (cfile.isFile() && cfile.canRead()) {
        			webServerName = "Apache";
        			findApacheTomcatInfo(cfile);
        			break;
	      		}
    	  	}
  		}
	}

    /**
     * Parses the given file only if it is a readable regular file; unlike the other helpers it
     * leaves webServerName alone, so the caller sets it.
     */
    public void readApacheConfigFile(String confFile) {
        System.out.println("readApacheConfigFile(" + confFile+")");

       File cfile = new File(confFile);
        if (cfile.isFile() && cfile.canRead()) {
            findApacheTomcatInfo(cfile);
        }
    }
    /** Read a apache configuration file to determine a path to Tomcat while also
    * determining the Apache virtual host name and webserver port. These are found
    * by searching the Apache conf file for lines that begin with ServerName and Port.
    */
    public boolean findApacheTomcatInfo(File configFile) {
        // Works in three passes, each reached only when the one before did not return: Include
        // lines, then JkWorkersFile lines, then a workers.properties beside configFile. Returns
        // true only when the Include walk or a workers file located Tomcat; HOST_NAME and
        // WEB_SERVER_PORT are set as a side effect either way.
        System.out.println("Reading " + configFile.getPath());
        String line;
        BufferedReader input = null;
        try {
        	input = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
            while ((line = input.readLine()) != null) {
                StringTokenizer t = null;
                try {
                    t = new StringTokenizer(line);
                    // Directives match case-insensitively by lowercasing the first token. Blank
                    // lines and directives with no value throw NoSuchElementException, which the
                    // inner catch turns into skipping that line.
                    String token = t.nextToken().toLowerCase();
					if(token.equals("servername")) {
						System.out.println(line);
						proxy.setVariable("HOST_NAME", t.nextToken());
					}
					if(token.equals("port")) {
						System.out.println(line);
						String port = t.nextToken();
						if (!port.equals("80")) {
							// don't set webserver port unless it is non-standard
							proxy.setVariable("WEB_SERVER_PORT", port);
						}
					}
                    if (token.equalsIgnoreCase("include")) {
                        System.out.println(line);
                        // nextToken with an empty delimiter set returns the rest of the line, so a
                        // path with spaces survives; quotes become spaces and are trimmed, e.g.
                        // Include "/opt/tomcat/conf/auto/mod_jk.conf-auto" gives
                        // /opt/tomcat/conf/auto/mod_jk.conf-auto. A relative path resolves against
                        // the installer's working directory.
                        String incFilePath = t.nextToken("").replace('"', ' ').trim();
                        File incFile = new File(incFilePath);
                        String incFileName = incFile.getName();
                        // Only an included regular file is followed, so directories and patterns
                        // that are not plain file names are passed over.
                        if (incFile.isFile()) {
                            File parent = incFile.getParentFile();
                            // Climbs from the included file's folder toward the root, noting an
                            // auto folder and a conf folder on the way, and stops at the first
                            // ancestor holding webapps. Tracing the path above: auto sets
                            // autoConfigure, /opt/tomcat/conf becomes tomcatConfigDir, and
                            // /opt/tomcat/webapps becomes installDir, so the method returns true.
                            while (parent != null && parent.exists()) {
                                if (parent.getName().equals("auto")) {
                                    autoConfigure = true;
                                }

				if (parent.getName().equals("conf")) {
			            tomcatConfigDir = parent.getAbsolutePath();
			            System.out.println("Tomcat Config Dir is "+tomcatConfigDir);
				}

                                File folder = new File(parent, "webapps");
                                if (folder.isDirectory()) {
                                    installDir = folder.getAbsolutePath();
                                    System.out.println("installDir found: " +folder.getPath());
				    System.out.println("Absolute path="+folder.getAbsolutePath());
				    System.out.println("Canonical path="+folder.getCanonicalPath());

				    File x = new File(folder.getCanonicalPath());
				    System.out.println("x.path="+x.getPath());
				    System.out.println("x.absolutePath="+x.getAbsolutePath());

                                    // Reaching a webapps folder is what marks Tomcat as found;
                                    // appServerConfigFile records the Include target that led
                                    // here.
                                    foundAppServer = true;
                                    appServerName = "Tomcat";
                                    if (incFileName.equalsIgnoreCase("mod_jk.conf-auto") || incFileName.equalsIgnoreCase("tomcat-apache.conf")) {
                                        // this is a default Apache installation setup that can be configured automatically
                                        autoConfigure = true;
                                    }
                                    if (incFileName.equalsIgnoreCase("mod_jk.conf-serv")) {
                                        // Apache file that points to the Tomcat installation, which can be
                                        // edited automatically
                                        proxy.setVariable("EDIT_APACHE_CONFIG_FILE", incFilePath);
                                    }
                                    appServerConfigFile = incFilePath;
				    
				    
				    // use the conf directory found on the way up, if any
				    if (tomcatConfigDir != null) {
				    	proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
            				System.out.println("USER_MAGIC_FOLDER_1 set to " +
                				proxy.substitute("$USER_MAGIC_FOLDER_1$"));
					}
                                    // Returning here skips the JkWorkersFile passes; the finally
                                    // block still closes the reader.
                                    return true;
                                }
                                parent = parent.getParentFile();
                            }
                        }
                    }
                }
                catch (NoSuchElementException nsee) {
                }
            }
            // If reached EOF, stop
        }
        catch (Exception exc) {
            // Any other failure, such as an unreadable file, ends this pass and falls through to
            // the JkWorkersFile passes.
            System.out.println("Exception" + exc);
        }
        finally {
            try { if (input != null) input.close(); } catch (IOException e) { }
        }
        // nothing found from the Include lines; look for a JKWorkersFile
        // directive and the workers.properties file it points to


	System.out.println("Looking for JKWorkersFile");
	try {
		// The file is opened again because the first reader was already consumed and closed.
		input = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
        	while ((line = input.readLine()) != null) {
                StringTokenizer t = null;
                try {
                    t = new StringTokenizer(line);
                    String token = t.nextToken().toLowerCase();

		    if(token.equalsIgnoreCase("JKWorkersFile")) {
	 			// The directive value is taken as a single token, so a workers file path
	 			// containing spaces is cut at the first space.
	 			String workersFileName = t.nextToken();
				System.out.println("Worker File"+workersFileName);
				boolean ret = false;	
	 			File Fobj = new File(workersFileName);
                        	// The workers file is parsed only when it exists; a true result means
                        	// its workers.tomcat_home pointed at a usable Tomcat.
                        	if(Fobj.exists()) {
		    			ret  = setupTomcatLocationFromWorkersFile(Fobj,configFile);
				}

				if(ret==true)	
					return true;

				System.out.println("workers.properties not found");
					// Everything up to and including "conf" counts as the Tomcat conf directory,
					// e.g. /opt/tomcat/conf/workers.properties gives /opt/tomcat/conf and
					// installDir /opt/tomcat/webapps, set only when both exist. This branch does not
					// return, so later lines are still read.
					if (workersFileName.indexOf("conf") != -1) {
						int confIndex = workersFileName.indexOf("conf");
		                		if (confIndex != -1) {
		                    			String confDirPath = workersFileName.substring(0, confIndex + 4);
		                    			System.out.println(confDirPath);
		                    			File confDirFile = new File(confDirPath);
		                    			String webappsDir = confDirFile.getParent() + File.separator + "webapps";
		                    			File f1 = new File(webappsDir);
		                    			if (f1.exists() && confDirFile.exists()) {
		                    				installDir = webappsDir;
				    	    				tomcatConfigDir = confDirPath;
		                        			foundAppServer = true;
		                        			appServerName = "Tomcat";
		                        			proxy.setVariable("EDIT_APACHE_CONFIG_FILE", configFile.getAbsolutePath());
									proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
                    							System.out.println("USER_MAGIC_FOLDER_! set to " +
                    							proxy.substitute("$USER_MAGIC_FOLDER_1$"));

		                    			}
							
		                			}
	        				}

			}
			 }
                catch (NoSuchElementException nsee) {
                }
            }

        }
        catch (Exception exc) {
                System.out.println("Exception thrown exception");
        }
        finally {
            try { if (input != null) input.close(); } catch (IOException e) { }
        }

	// Last resort: a workers.properties in the same folder as configFile, e.g.
	// /etc/httpd/conf/workers.properties for /etc/httpd/conf/httpd.conf.
	File Fobj = new File(configFile.getParent()+File.separator+"workers.properties");
	System.out.println("Fobj = "+Fobj.getAbsolutePath());
	boolean ret = false;
   	if(Fobj.exists()) {	
		ret  = setupTomcatLocationFromWorkersFile(Fobj,configFile);
	}

   	if(ret ==true)
		return true;
/*  Did not find any */
        return false;

    }

	/**
	 * Looks for a workers.tomcat_home=<dir> line and accepts it when <dir>/conf exists and
	 * <dir>/webapps is a directory, e.g. /opt/tomcat gives installDir /opt/tomcat/webapps and
	 * tomcatConfigDir /opt/tomcat/conf. Splitting is on "=" with no trimming, so spaces around it
	 * keep the key from matching. The first accepted line wins, and cfile is offered as the Apache
	 * file to edit.
	 */
	private boolean setupTomcatLocationFromWorkersFile(File f, File cfile) {
		String token;
		System.out.println("Fobj = "+f.getAbsolutePath());
		if(f.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					StringTokenizer st = null;
					try {
			    			st  = new StringTokenizer(inputLine,"=");
			    			token = st.nextToken().toLowerCase();
			    			if(token.equalsIgnoreCase("workers.tomcat_home")) {
			    				// tomcatConfigDir first holds the raw home path and is replaced by
			    				// its conf folder only when the checks pass.
			    				tomcatConfigDir = st.nextToken();
						System.out.println("tomcatConfigDir"+tomcatConfigDir);
			    				if ((tomcatConfigDir != null) && !tomcatConfigDir.equals("")) {
						System.out.println("tomcatConfigDir"+tomcatConfigDir);
			    					File configDir = new File(tomcatConfigDir,"conf");
								File webapps = new File(tomcatConfigDir,"webapps");
								if(configDir.exists() && webapps.isDirectory()){
				    					installDir = webapps.getAbsolutePath();
									tomcatConfigDir = configDir.getAbsolutePath();
				    					foundAppServer = true;
			    						appServerName = "Tomcat";
			    					
                                    					proxy.setVariable("EDIT_APACHE_CONFIG_FILE",cfile.getAbsolutePath());
									proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
                    							System.out.println("USER_MAGIC_FOLDER_1 set to " +
                    							proxy.substitute("$USER_MAGIC_FOLDER_1$"));
									return true;
				 				 }
							 }
			   			}
			    		}
					catch (NoSuchElementException nsee) {
					}
	    			}
		} 
		catch (IOException ex) {
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
		}
 		else
			return false;	
	return false;			
	}	
}
